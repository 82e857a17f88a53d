/*
 * Jackson-bound entry with text fields, a Volunteer and an AedLocation, with unknown keys ignored.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RescueStatusBar {
  private String type;
  /**
   * Primitive, so a value missing from the JSON leaves 0, not null.
   */
  private int index;
  private String pictureUrl;
  private String distance;
  private String walkingTime;
  private Volunteer volunteer;
  private AedLocation aedLocation;
}
