/*
 * Holds one flow API's description, including owning app, code, name, URL, type, method type and
 * request/response schemas, as a serializable Lombok bean with builder and constructors.
 */
package fan.aiflow.client.open.bean.flow;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

public @Data @AllArgsConstructor @NoArgsConstructor @Builder
class FlowApiAo implements Serializable {

    private static final long serialVersionUID = 925176983244765759L;

    private String appName;
    private String apiCode;
    private String apiName;
    private String apiUrl;
    private String apiDesc;
    private String apiType;
    private String methodType;
    private String reqParamSchema;
    private String respParamSchema;
}
