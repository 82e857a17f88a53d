/*
 * Jackson-mapped response holding a list of hospital locations; unknown JSON properties are
 * ignored.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetHospitalAroundResponse {
    List<HospitalLocation> hospitalLocationResource;
}
