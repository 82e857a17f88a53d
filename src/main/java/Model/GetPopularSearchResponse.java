/*
 * Jackson-mapped response wrapping a list of Poilocation entries; unknown JSON properties are
 * ignored.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetPopularSearchResponse {
    private List<Poilocation> poiLocations;
}
