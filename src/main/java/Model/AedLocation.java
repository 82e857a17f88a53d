/*
 * Groups a coordinate, place details and the Aed records found there into one JSON-bound bean.
 */
package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

//Data是annotation，可以在编译后生成toString、equals、hashCode、set/get方法。
@Data
@ToString
@NoArgsConstructor
// 忽略多余的字段，防止返回值反序列化时报错。
@JsonIgnoreProperties(ignoreUnknown = true)
public class AedLocation {
    private Coordinate coordinate;
    private String aMapPoiId;
    private Integer distance;
    private String locationName;
    private String address;
    private String tel;
    private List<Aed> aedResources;
    /**
     * Kept as a separate field, so nothing here ties it to the size of aedResources.
     */
    private Integer aedNumbers;
}
