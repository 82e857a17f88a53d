/*
 * Jackson-bound pair of a mayday id and its Volunteer list, with unknown keys ignored.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MaydayResponse {
  private Integer maydayId;
  private List<Volunteer> volunteerList;

}
