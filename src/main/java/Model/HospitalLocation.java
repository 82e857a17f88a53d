/*
 * Jackson-mapped hospital record with id, coordinate, name, address, map POI id, telephone and
 * distance.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HospitalLocation {
    private Integer id;
    private Coordinate coordinate;
    private String name;
    private String address;
    private String aMapPoiId;
    private String telephone;
    /**
     * Distance is held as a string.
     */
    private String distance;
}
