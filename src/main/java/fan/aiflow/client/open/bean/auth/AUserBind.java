/*
 * Lombok bean tying a business user code to a flow user, found by link code or phone number.
 */
package fan.aiflow.client.open.bean.auth;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 业务用户与流程用户的绑定
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AUserBind implements Serializable {
    private String customUserCode;
    private String linkUserCode;
    private String phoneNumber;
}
