/*
 * Sends messages to RocketMQ through one Producer built when the sender is constructed. A message
 * with a positive delay is copied and sent to its delay topic, so the caller's base message keeps
 * its original topic. The outcome is reported back on the ProduceMessage through finish or error
 * rather than thrown.
 */
package fan.aiflow.mq.rocket;

import fan.aiflow.mq.config.MQConfig;
import fan.aiflow.mq.json.JsonUtil;
import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.message.MessageAdaptor;
import fan.aiflow.mq.producer.ProduceMessage;
import fan.aiflow.mq.sender.MessageSender;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.rocketmq.client.apis.ClientException;
import org.apache.rocketmq.client.apis.ClientServiceProvider;
import org.apache.rocketmq.client.apis.producer.Producer;
import org.apache.rocketmq.client.apis.producer.SendReceipt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketMqSender extends AbsRocketMqClient implements MessageSender {
    private static final Logger log = LoggerFactory.getLogger(RocketMqSender.class);

    private final Producer producer;


    /**
     * The producer uses the settings from buildClientConfiguration. A ClientException is logged
     * and rethrown unchecked, so a sender never exists without a producer.
     */
    public RocketMqSender(MQConfig.RocketMqConfig rocketMqConfig) {
        ClientServiceProvider provider = ClientServiceProvider.loadService();
        try {
            producer = provider.newProducerBuilder()
                    .setClientConfiguration(buildClientConfiguration(rocketMqConfig))
                    .build();
        } catch (ClientException e) {
            log.error("初始化rocketmq producer失败", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void send(ProduceMessage pm) {
        Message message = pm.getBase();

        try {
            // A delay of zero or less sends the base message unchanged. cloneBean copies the
            // bean's properties, so only the copy's topic is rewritten.
            if (message.getDelayMills() > 0) {
                message = (Message) BeanUtils.cloneBean(pm.getBase());
                message.setTopic(getDelayTopic(message.getTopic()));
            }
            org.apache.rocketmq.client.apis.message.Message pushMessage = MessageAdaptor.messageToPushMessage(message);
            SendReceipt send = producer.send(pushMessage);
            // The receipt id goes on the caller's base message, which finish sees, also when a copy was sent.
            pm.getBase().setMessageId(send.getMessageId().toString());
            pm.finish();
        } catch (Exception e) {
            log.error("发送消息失败,message:{}", JsonUtil.toJson(message), e);
            pm.error(e);

        }
    }


}
