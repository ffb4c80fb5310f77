/*
 * Serializable callback result carrying a map from variable names to untyped values, with
 * Lombok-generated accessors.
 */
package fan.aiflow.client.open.bean.resp;

import lombok.Data;

import java.io.Serializable;
import java.util.Map;

@Data
public class GatewayCallbackResp implements Serializable {

    private static final long serialVersionUID = -8949844815184153800L;

    private Map<String, Object> gatewayVariableMap;
}
