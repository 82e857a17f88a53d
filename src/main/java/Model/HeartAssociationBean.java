/*
 * Jackson-mapped bean holding a name, a volunteer count and a picture URL, all as strings.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HeartAssociationBean {
    private String heartAssociationName;
    /**
     * The count is kept as a string, not a number.
     */
    private String volunteerCount;
    private String heartAssociationPictureUrl;

    /**
     * Jackson needs this no-argument constructor, because declaring the three-argument one removes
     * the implicit default.
     */
    public HeartAssociationBean() {
    }

    public HeartAssociationBean(String heartAssociationName, String volunteerCount, String heartAssociationPictureUrl) {
        this.heartAssociationName = heartAssociationName;
        this.volunteerCount = volunteerCount;
        this.heartAssociationPictureUrl = heartAssociationPictureUrl;
    }
}
