/*
 * Holds one volunteer's data as a Lombok data class with generated accessors, filled from JSON by
 * Jackson, which skips unknown fields.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Volunteer {
    private Integer volunteerId; // 志愿者Id
    private String volunteerName; // 志愿者姓名
    private String headPictureKey; // 志愿者头像key
    private Coordinate coordinate; //志愿者地址
    private String volunteerPhone;
    private Integer distance;
    private String walkTime;
}
