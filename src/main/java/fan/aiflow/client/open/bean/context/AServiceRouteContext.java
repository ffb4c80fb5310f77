/*
 * Holds what routing an invoke message to one annotated method needs and what registration reports
 * about it. That covers the Method with its bean and parameter entity type, the owning app and
 * host, the topic and tag that messages arrive on, and the request and response schemas.
 */
package fan.aiflow.client.open.bean.context;

import fan.aiflow.client.open.bean.entity.AEntity;
import fan.aiflow.client.open.bean.enums.AServiceType;

import java.lang.reflect.Method;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 一个 @AService 方法的路由信息; 与 AServiceAo 同名的属性在注册时按属性名拷贝
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AServiceRouteContext {
    // 方法的入参类型
    private Class<? extends AEntity> param;
    private String appName;
    private String enterpriseCode;
    private String environmentType;
    private String appCnName;
    private String ip;
    private int port;
    private String hostName;
    private Method method;
    private String methodSchema;
    private String topic;
    private AServiceType aServiceType;
    /**
     * In AServiceTest the registered tag is
     * E100-aflowtest-fan.aiflow.TestApp$LeaveService#approve.
     */
    private String tag;
    private String serviceName;
    private String name;
    private String description;
    private String reqParamSchema;
    private String respParamSchema;
    // 返回值为原生类型时包装为 DefaultAEntity
    private boolean isSysAutoBox;
    private Object bean;
}
