/*
 * Holds one device record as a mutable bean bound to JSON. Lombok generates accessors, equals,
 * hashCode and toString. The no-arg constructor lets Jackson create it, and unknown JSON
 * properties are skipped. Its opening hours nest as AedOpenHours entries.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

@Data
@ToString
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Aed {

    private Integer id;
    private String specificLocation;
    private String directionToFind;
    private Integer floor;
    private String location;
    private String note;
    private String amapPoiId;
    private String serialNo;
    private String status;
    private Integer manufacturerId;
    private String manufacturerName;
    private Integer maintainanceOwnerId;
    private String maintainanceOwnerName;
    private String maintainanceOwnerPhone;
    private String floorPlanPictureKey;
    private String snapshotKey;
    /**
     * Left null when the JSON omits it, since nothing here defaults it to an empty list.
     */
    private List<AedOpenHours> openTime;
}
