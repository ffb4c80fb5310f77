/*
 * Parses the enterprise MQ config JSON from FlowClient once, in the constructor, and returns that
 * same MQConfig object on every loadConfig call.
 */
package fan.aiflow.boot.spring.boot.starter.mq;

import fan.aiflow.client.open.FlowClient;
import fan.aiflow.mq.config.MQConfig;
import fan.aiflow.mq.config.MqConfigLoader;
import fan.aiflow.mq.json.JsonUtil;

public class EnterpriseMQConfigLoader implements MqConfigLoader {

    private final MQConfig mqConfig;

    public EnterpriseMQConfigLoader(FlowClient flowClient) {
        // FlowClient must already hold its enterprise, or construction fails before any MQ bean
        // can be built.
        this.mqConfig = JsonUtil.of(flowClient.getEnterprise().getMqConfig(), MQConfig.class);
    }


    @Override
    public MQConfig loadConfig() {
        return mqConfig;
    }
}
