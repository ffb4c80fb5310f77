package fan.aiflow.client.open.anotation;

import fan.aiflow.client.open.bean.enums.ValuePathType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义api的输入是一个入参时候可以用这个标识实现字段命名
 * 输入路径 --> 真实路径
 * 当API的入参是JO的时候支持属性的命名替换
 * 例如：输入的入参是{@code {"employeeCode":"A"}} 真实调用的时候期望入参是{@code {"employee_code":"A"}}
 * 这时候可以通过配置实现入参映射
 *
 */
@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface AField {

    /**
     * api映射的名字
     *
     * @return
     */
    String name() default "";

    /**
     * 是否是必填
     *
     * @return
     */
    boolean required() default false;

    /**
     * 是否可见
     *
     * @return
     */
    boolean visible() default true;

    /**
     * valuePath 填充的字段来自流程实例的字段
     * <p>
     * @see ValuePathType
     *
     * @return
     */
    ValuePathType valuePath() default ValuePathType.NONE_PATH;

    /**
     * 别名填充路径
     *
     * @return
     */
    String fieldPath() default "";

    /**
     * 说明
     *
     * @return
     */
    String doc() default "";
}
