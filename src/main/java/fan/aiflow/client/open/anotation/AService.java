package fan.aiflow.client.open.anotation;

import fan.aiflow.client.open.bean.enums.AServiceType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用户业务对外的self service名称标识可以与下面办法中的参数名字一致
 * 也可以不一致@see{@code ServiceBeanWrapper}实现了传递的参数的Json转换
 *
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AService {

    /**
     * 用于标记自定义服务的名称 -> 流程引擎服务节点名称
     *
     * @return
     */
    String name();

    /**
     * 自定义服务类型默认消息
     *
     * @return
     */
    AServiceType type() default AServiceType.MQ;

    /**
     * 业务接口描述
     *
     * @return
     */
    String description() default "";
}
