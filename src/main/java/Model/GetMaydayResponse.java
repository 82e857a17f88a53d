/*
 * Jackson-mapped response with a status, the requesting phone and location, AED and volunteer
 * lists, and coordinates.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMaydayResponse {
    private String status;
    private String requestPhone;
    private String specificLocation;
    private List<AedLocation> maydayAedLocations;
    private List<Volunteer> maydayVolunteers;
    /**
     * Longitude and latitude are strings, so callers must parse them.
     */
    private String longitude;
    private String latitude;
}
