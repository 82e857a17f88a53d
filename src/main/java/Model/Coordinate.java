/*
 * Keeps longitude and latitude as strings, so binding does no numeric parsing or range check.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coordinate {
    private String longitude;
    private String latitude;

}
