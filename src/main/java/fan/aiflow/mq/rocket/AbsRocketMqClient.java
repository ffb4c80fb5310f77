/*
 * Shared helpers for RocketMQ clients: mapping a topic to and from its delay variant by the
 * "-delay" suffix, building the messaging client configuration, and building the management API
 * client used to administer resources.
 */
package fan.aiflow.mq.rocket;

import com.aliyun.credentials.models.Config;
import com.aliyun.rocketmq20220801.Client;

import fan.aiflow.mq.config.MQConfig;

import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.apis.ClientConfiguration;
import org.apache.rocketmq.client.apis.ClientConfigurationBuilder;
import org.apache.rocketmq.client.apis.StaticSessionCredentialsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsRocketMqClient {


    private static final Logger log = LoggerFactory.getLogger(AbsRocketMqClient.class);

    private final String DELAY_KEY = "-delay";

    /**
     * Example: "orders-delay" becomes "orders", and "orders" is returned unchanged.
     */
    protected String removeDelayKey(String topic) {
        if (topic.endsWith(DELAY_KEY)) {
            return topic.substring(0, (topic.length() - DELAY_KEY.length()));
        }
        return topic;
    }

    /**
     * The suffix is never doubled: "orders" gives "orders-delay", and "orders-delay" stays as it
     * is.
     */
    protected String getDelayTopic(String topic) {
        if (topic.endsWith(DELAY_KEY)) {
            return topic;
        }
        return topic + DELAY_KEY;
    }

    protected boolean isDelayTopic(String topic) {
        return topic.endsWith(DELAY_KEY);
    }


    protected ClientConfiguration buildClientConfiguration(MQConfig.RocketMqConfig config) {
        StaticSessionCredentialsProvider provider = new StaticSessionCredentialsProvider(
                config.getUserName(), config.getPassword());
        ClientConfigurationBuilder configurationBuilder = ClientConfiguration.newBuilder()
                .setEndpoints(config.getMetaAddress())
                .setRequestTimeout(Duration.ofSeconds(config.getRequestTimeout()));
        // The namespace is set only when non-empty; null or an empty string leaves the builder's
        // default.
        if (StringUtils.isNotEmpty(config.getNamespace())) {
            configurationBuilder.setNamespace(config.getNamespace());
        }
        // Username and password credentials are attached only when the config enables them.
        if (config.isSsoEnable()) {
            configurationBuilder.setCredentialProvider(provider);
        }
        // SSL is set explicitly from the config, whether true or false.
        configurationBuilder.enableSsl(config.isSslEnable());

        return configurationBuilder.build();
    }


    protected Client buildClient(MQConfig.RocketMqConfig rocketMqConfig) {
        try {
            // 工程代码建议使用更安全的无AK方式
            Config credentialConfig = new Config();
            // The management API authenticates with the configured access key pair.
            credentialConfig.setType("access_key");
            credentialConfig.setAccessKeyId(rocketMqConfig.getAccessKey());
            credentialConfig.setAccessKeySecret(rocketMqConfig.getSecretKey());

            com.aliyun.credentials.Client credential = new com.aliyun.credentials.Client(credentialConfig);

            com.aliyun.teaopenapi.models.Config teaConfig = new com.aliyun.teaopenapi.models.Config()
                    .setCredential(credential);

            // This endpoint is the management endpoint, separate from the messaging metaAddress
            // used by buildClientConfiguration.
            teaConfig.endpoint = rocketMqConfig.getEndpoint();
            return new Client(teaConfig);
        } catch (Exception e) {
            log.error("build client error", e);
            // Any construction failure is rethrown unchecked, so callers never receive a null
            // client.
            throw new RuntimeException(e);
        }
    }


}
