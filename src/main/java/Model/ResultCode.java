/*
 * Jackson-bound message and numeric result code. Unknown JSON keys are ignored, and Lombok adds
 * accessors.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultCode {

  private String message;
  private Integer resultCode;
}
