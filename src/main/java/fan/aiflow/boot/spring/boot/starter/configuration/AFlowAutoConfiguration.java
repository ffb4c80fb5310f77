/*
 * Builds the client-side beans. A FlowClient is created from the required Credential bean and,
 * when one exists, a FlowServerConfig bean. A Redis string template is then derived from that
 * client's enterprise cache config. The annotation scanner and callback API beans need no inputs.
 */
package fan.aiflow.boot.spring.boot.starter.configuration;

import fan.aiflow.boot.spring.boot.starter.redis.RedisTemplateBuilder;
import fan.aiflow.boot.spring.boot.starter.scanner.AServiceAnnotationScanner;
import fan.aiflow.client.open.FlowClient;
import fan.aiflow.client.open.api.FlowCallbackServiceApi;
import fan.aiflow.client.open.api.impl.FlowCallbackServiceApiImpl;
import fan.aiflow.client.open.bean.Credential;
import fan.aiflow.client.open.bean.FlowServerConfig;
import fan.aiflow.client.open.bean.enterprise.AEnterprise;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * @description: AFlow AutoConfiguration
 */
@Configuration
public class AFlowAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(AFlowAutoConfiguration.class);

    /**
     * config
     */
    @Bean
    public FlowClient flowClient(Credential credential, Optional<FlowServerConfig> flowServerConfig) {
        // With a FlowServerConfig bean, the two-argument constructor is used; without one, Spring
        // passes an empty Optional and the credential-only constructor is chosen.
        return flowServerConfig.map(serverConfig -> new FlowClient(credential, serverConfig))
                .orElseGet(() -> new FlowClient(credential));
    }


    @Bean
    public AServiceAnnotationScanner aServiceAnnotationScanner() {
        return new AServiceAnnotationScanner();
    }

    /**
     * callback
     */
    @Bean
    public FlowCallbackServiceApi flowCallbackServiceApi() {
        return new FlowCallbackServiceApiImpl();
    }


    /**
     * The name lets AFlowMQAutoConfiguration's lockService pick this template up through Optional
     * injection.
     */
    @Bean(value = "aflowStringRedisTemplate")
    @ConditionalOnClass(StringRedisTemplate.class)
    public StringRedisTemplate aflowStringRedisTemplate(FlowClient flowClient) {
        // Each step yields empty on a null value, so no enterprise, no cache config or a null
        // build result all end in null. Spring treats a null @Bean result as absent, so Optional
        // injections of this type then see an empty Optional.
        return Optional.ofNullable(flowClient)
                .map(FlowClient::getEnterprise)
                .map(AEnterprise::getCacheConfig)
                .map(RedisTemplateBuilder::build)
                .orElse(null);
    }
}
