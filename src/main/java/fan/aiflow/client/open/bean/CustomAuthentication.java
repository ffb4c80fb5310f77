/*
 * Lombok bean naming the user a token is fetched for, with the same three identity fields as
 * AUserBind; the class itself does not enforce which must be filled.
 */
package fan.aiflow.client.open.bean;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 获取访问 TOKEN 的用户身份, linkUserCode 和 phoneNumber 至少一个
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CustomAuthentication implements Serializable {
    private String customUserCode;
    private String linkUserCode;
    private String phoneNumber;
}
