package Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * The server's envelope: code 0 is success, data holds the payload.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultResponse<T> {
    private Integer code;
    private T data;
}
