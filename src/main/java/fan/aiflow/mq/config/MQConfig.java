/*
 * Holds mutable broker settings: a top-level retry count plus a nested RocketMQ block of
 * credentials, addresses, timeouts and consumer ordering and retry options. Lombok generates the
 * accessors.
 */
package fan.aiflow.mq.config;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Getter
@Setter
@Data
@Slf4j
public class MQConfig {
    private int retryCount = 3;

    /**
     * Has no initializer, so it stays null until set; read it with a null check before reaching
     * nested fields.
     */
    private RocketMqConfig rocketMqConfig;

    @Getter
    @Setter
    @Data
    public static class RocketMqConfig {

        private String accessKey;

        private String secretKey;

        private String userName;

        private String password;

        private String metaAddress;

        private String namespace;

        private int requestTimeout = 30;

        private boolean sslEnable = true;

        private boolean ssoEnable = true;

        private String endpoint;

        /**
         * 消息投递顺序类型，默认并发
         */
        private String deliveryOrderType = "Concurrently";

        private String retryPolicy = "DefaultRetryPolicy";

        private String deadMessageTopic;

        private int consumerMaxRetryTimes = 16;

    }
}
