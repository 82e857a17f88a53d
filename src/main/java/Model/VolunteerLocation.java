/*
 * Holds one volunteer work place, with its coordinate, address, phone and distance, as a Lombok
 * data class that Jackson fills from JSON while ignoring unknown fields.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class VolunteerLocation {
    private Integer id; // 志愿者工作地点Id
    private String name; // 志愿者工作地点名称
    private Coordinate coordinate; // 志愿者工作地点地址坐标
    private String address; // 志愿者工作地点地址
    private Integer distance; // 志愿者工作地点距事故发生点的距离
    private String phone; // 志愿者工作地点电话号
    private Integer volunteerId; // 如果该AED是当前志愿者的AED，那么就有volunteerId
}
