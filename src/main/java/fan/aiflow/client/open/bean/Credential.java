/*
 * The app's access credentials; appSecret is the HMAC key ASign signs with. The all-args
 * constructor takes the fields in declared order, as ExampleApplication and TestApp pass them.
 */
package fan.aiflow.client.open.bean;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 应用接入凭证
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Credential implements Serializable {
    // 企业编码
    private String enterpriseCode;
    private String appId;
    private String appSecret;
    /**
     * ASysEnvironmentType 中的值: prod 或 beta
     */
    private String sysEnvironmentType;
}
