/*
 * Jackson-bound record of a place with its Aed list. Unknown JSON keys are ignored, and Lombok
 * generates accessors and equality.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location {
  private List<Aed> aedResources;
  private String address;
  private String tel;
  private Integer id;
  private Coordinate coordinate;
  private String locationName;
  private String aMapPoiId;
  private Integer distance;
  private Integer aedCount;
  private String status;
}
