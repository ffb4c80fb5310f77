/*
 * Holds the description of one callback API together with the reflective Method and target bean
 * needed to invoke it, plus the query parameter object parsed from its URI.
 */
package fan.aiflow.client.open.bean.context;

import fan.aiflow.client.open.bean.inner.UriQueryParam;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Lombok adds accessors, a builder and both constructors, and its equals, hashCode and toString
 * cover every field, including the Method and bean.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class FlowCallbackApiContext implements Serializable {

    /**
     * Fixed serialization id: changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -2810347370444693334L;

    // 应用名称
    private String appName;
    // 回调API编码
    private String apiCode;
    // 回调API地址
    private String apiUrl;
    // 回调API名称
    private String apiName;
    // 回调API类型
    private String apiType;
    // 回调API描述
    private String apiDesc;
    // 回调API请求参数Schema
    private String reqParamSchema;
    // 回调API响应参数Schema
    private String respParamSchema;
    // 回调API调用方法
    private Method method;
    // 回调API调用Bean
    private Object bean;
    // 回调API请求方法类型
    private String methodType;
    // Uri上的查询参数对象
    private UriQueryParam queryParam;
}
