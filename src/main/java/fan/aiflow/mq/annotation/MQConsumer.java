/*
 * Marks a method as a message consumer and carries its topic, group, tags, thread count and cache
 * limit.
 */
package fan.aiflow.mq.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets these attributes be read by reflection; only topics has no default, so
 * every use must set it.
 */
@Documented
@Inherited
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MQConsumer {

    /**
     * topic
     */
    String topics();

    /**
     * 分组
     */
    String group() default "";

    /**
     * 异常情况下，决定消息是否重新加入队列的行为
     */
    boolean requeueRejected() default false;

    /**
     * 订阅同topic下不同类型的tag
     */
    String[] tags() default {};

    /**
     * 消费线程数
     */
    int threadCount() default 3;

    /**
     * 缓存消息数量上限
     */
    int maxCacheMessageCount() default 1024;

}
