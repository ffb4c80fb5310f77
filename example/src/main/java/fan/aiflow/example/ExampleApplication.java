package fan.aiflow.example;

import fan.aiflow.boot.spring.boot.starter.anotation.EnableAFlow;
import fan.aiflow.client.open.bean.Credential;
import fan.aiflow.client.open.bean.FlowServerConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

/**
 * The shortest app that loads the starter: one AService, one MQ consumer.
 */
@SpringBootApplication
@EnableAFlow(app = "example", appName = "AFlow example")
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Read from the Environment: the starter fetches this bean before properties are bound.
     */
    @Bean
    public Credential credential(Environment env) {
        return new Credential(env.getProperty("aflow.enterprise-code"), env.getProperty("aflow.app-id"),
                env.getProperty("aflow.app-secret"), env.getProperty("aflow.environment"));
    }

    @Bean
    public FlowServerConfig flowServerConfig(Environment env) {
        return new FlowServerConfig(env.getProperty("aflow.prod-domain"), env.getProperty("aflow.prod-back-domain"),
                env.getProperty("aflow.beta-domain"));
    }
}
