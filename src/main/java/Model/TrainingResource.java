/*
 * Jackson-bound city, department, imgUrl and number. Unknown keys are ignored, and Lombok adds
 * accessors and equality.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrainingResource {
  private String city;
  private String department;
  private String imgUrl;
  private Integer number;
}
