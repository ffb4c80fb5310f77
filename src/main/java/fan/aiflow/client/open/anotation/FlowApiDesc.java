package fan.aiflow.client.open.anotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 描述自定义业务暴露给流程引擎的可以调用service接口,可以不标注
 * 说明当前方法执行的业务描述
 *
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FlowApiDesc {

    /**
     * api描述
     *
     * @return
     */
    String value() default "";
}
