package fan.aiflow.boot.spring.boot.starter.anotation;

import fan.aiflow.boot.spring.boot.starter.configuration.AFlowAutoConfiguration;
import fan.aiflow.boot.spring.boot.starter.configuration.AFlowMQAutoConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * @description: Enable AFlow
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Configuration
@Import({AFlowAutoConfiguration.class, AFlowMQAutoConfiguration.class})
@ComponentScan(basePackages = {"fan.aiflow.client.open"})
public @interface EnableAFlow {

    /**
     * APP编号, 必须
     *
     * @return app
     */
    String app();

    /**
     * 应用名称
     *
     * @return appName
     */
    String appName();
}
