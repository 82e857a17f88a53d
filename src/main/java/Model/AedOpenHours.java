/*
 * Holds one open and close time pair for a given day, linked to its Aed by aedId.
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
public class AedOpenHours {
    private Integer id;
    private String openTime;
    private String closeTime;
    private Integer aedId;
    private String dayOfWeek;
}
