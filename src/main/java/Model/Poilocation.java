/*
 * Jackson-bound name, locationPoiId and Coordinate for one place, with unknown JSON keys ignored.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Poilocation {
  private String locationName;

  private String locationPoiId;

  private Coordinate coordinate;
}
