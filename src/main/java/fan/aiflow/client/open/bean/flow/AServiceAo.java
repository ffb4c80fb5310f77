/*
 * Carries one service's registration data: package and service names, tag, request, response and
 * method schemas, protocol, topic, and host address. Lombok generates getters, setters, a builder
 * and both constructors, and the fixed serialVersionUID keeps the serialized form stable.
 */
package fan.aiflow.client.open.bean.flow;

import fan.aiflow.client.open.bean.enums.AServiceType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * <p> 添加微服包信息 </p>
 *
 **/
public @Data @Builder @AllArgsConstructor @NoArgsConstructor
class AServiceAo implements Serializable {
    private static final long serialVersionUID = 5143206775621877659L;

    /** 服务包名 */
    private String appName;
    /** 服务包中文名 */
    private String appCnName;
    /** 服务名 */
    private String serviceName;
    /**
     * <p>同一个职责分类的标签</p>
     */
    private String tag;
    private String name;
    private String reqParamSchema;
    private String respParamSchema;
    /** 通信协议 */
    private AServiceType aServiceType;
    private String topic;
    private String methodSchema;
    private String description;
    private String ip;
    /**
     * Primitive int, so an unset port reads as 0 rather than null.
     */
    private int port;
    private String hostName;
}
