/*
 * Wraps the AedLocation results, and unlike the nested types it sets no rule to ignore unknown
 * fields.
 */
package Model;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

/**
 * 返回结果实例
 */
@Data
@NoArgsConstructor
@ToString
public class GetAEDLocationResponse {
    private List<AedLocation> aedLocations;
}
