/*
 * Marker annotation that imports only AFlowMQAutoConfiguration, so it adds the MQ beans without
 * the component scan and client beans that EnableAFlow brings. The FlowClient and DataSource beans
 * that configuration needs must therefore be defined elsewhere.
 */
package fan.aiflow.boot.spring.boot.starter.anotation;

import fan.aiflow.boot.spring.boot.starter.configuration.AFlowMQAutoConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Configuration
@Import({AFlowMQAutoConfiguration.class})
public @interface EnableAFlowMQ {
}
