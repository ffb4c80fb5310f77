/*
 * Subscribes application listeners to RocketMQ topics with push consumers and turns delivered
 * messages back into the application's Message type. Registering a listener builds two consumers
 * in its group, one on the topic and one on its "-delay" variant, so immediate and delayed
 * messages reach the same handler. Each consumer converts the message view, strips the delay
 * suffix from the topic, and maps a normal return to SUCCESS and any exception to FAILURE.
 * Registrations for a topic already in the map are ignored.
 */
package fan.aiflow.mq.rocket;

import com.google.common.collect.Maps;

import fan.aiflow.mq.config.MQConfig;
import fan.aiflow.mq.consume.MessageListener;
import fan.aiflow.mq.consume.PhysicalMessageListener;
import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.message.MessageAdaptor;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.rocketmq.client.apis.ClientServiceProvider;
import org.apache.rocketmq.client.apis.consumer.ConsumeResult;
import org.apache.rocketmq.client.apis.consumer.FilterExpression;
import org.apache.rocketmq.client.apis.consumer.PushConsumer;
import org.apache.rocketmq.client.apis.message.MessageView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketMQMessageListener extends AbsRocketMqClient implements PhysicalMessageListener {

    private MQConfig.RocketMqConfig rocketMqConfig;

    public RocketMQMessageListener(MQConfig.RocketMqConfig rocketMqConfig) {
        this.rocketMqConfig = rocketMqConfig;
    }

    /**
     * Keyed by topic only, so a second listener for the same topic, even in another consumer
     * group, is ignored.
     */
    private Map<String, MessageListener> registerMap = Maps.newConcurrentMap();

    @Override
    public void registerMessageListener(MessageListener messageListener) {
        String topic = messageListener.getTopic();
        if (registerMap.containsKey(topic)) {
            return;
        }
        InnerMessageListener normalMqMessageListener = new InnerMessageListener(rocketMqConfig, messageListener);
        normalMqMessageListener.register(topic);
        String delayTopic = getDelayTopic(topic);

        InnerMessageListener delayMqMessageListener = new InnerMessageListener(rocketMqConfig, messageListener);
        delayMqMessageListener.register(delayTopic);
        // The topic is recorded only after both consumers build; if the delay consumer throws,
        // nothing is recorded, but the consumer already built for the base topic stays.
        registerMap.put(topic, messageListener);
    }

    public static class InnerMessageListener extends AbsRocketMqClient implements
            org.apache.rocketmq.client.apis.consumer.MessageListener {

        private static final Logger log = LoggerFactory.getLogger(InnerMessageListener.class);

        /**
         * Set by register; each instance holds one consumer subscribed to a single topic.
         */
        private PushConsumer pushConsumer;

        private final MQConfig.RocketMqConfig rocketMqConfig;

        private final MessageListener messageListener;

        public InnerMessageListener(MQConfig.RocketMqConfig rocketMqConfig,
                                    MessageListener messageListener) {
            this.rocketMqConfig = rocketMqConfig;
            this.messageListener = messageListener;
        }


        public void register(String topic) {
            final ClientServiceProvider provider = ClientServiceProvider.loadService();
            try {
                // A thread count of zero defaults to 3 and a cache size of zero to 1000; any other
                // value, negatives included, goes to the builder unchanged.
                pushConsumer = provider.newPushConsumerBuilder()
                        .setConsumptionThreadCount(messageListener.getThreadCount() == 0 ? 3 : messageListener.getThreadCount())
                        .setClientConfiguration(buildClientConfiguration(rocketMqConfig))
                        .setConsumerGroup(messageListener.getConsumerGroup())
                        .setSubscriptionExpressions(Collections.singletonMap(topic, FilterExpression.SUB_ALL))
                        .setMessageListener(this)
                        .setMaxCacheMessageCount(messageListener.getMaxCachedMessageCount() == 0 ? 1000 : messageListener.getMaxCachedMessageCount())
                        .build();
                // The listener's tags are only logged; the subscription above takes every message
                // on the topic.
                log.info("rocket mq consumer register topic: {} messageListener:{} group:{} tags:{}",
                        topic,
                        messageListener.getClass().getName(),
                        messageListener.getConsumerGroup(),
                        messageListener.getTags()
                );
            } catch (Exception e) {
                log.error("register mq consumer error,topic:{},group:{}", topic, messageListener.getConsumerGroup(), e);
                // Build errors are rethrown unchecked, which aborts registerMessageListener.
                throw new RuntimeException(e);
            }
        }

        @Override
        public ConsumeResult consume(MessageView messageView) {
            try {
                // The body is decoded as UTF-8 only for the log line.
                log.info("rocker mq consume topic:{} messageId:{} attr:{} tag:{}",
                        messageView.getTopic(),
                        messageView.getMessageId().toString(),
                        StandardCharsets.UTF_8.decode(messageView.getBody()),
                        messageView.getTag().orElse("")
                );
                Message message = MessageAdaptor.messageViewToMessage(messageView);
                // Example: a message from "orders-delay" reaches the handler with topic "orders",
                // so the handler sees one topic for both consumers.
                message.setTopic(removeDelayKey(message.getTopic()));
                messageListener.onMessage(message);
                // SUCCESS acknowledges the message; any exception from adapting or handling
                // returns FAILURE, so the broker redelivers it under the group's retry policy.
                return ConsumeResult.SUCCESS;
            } catch (Exception e) {
                log.error("rocker mq consume error,topic:{} messageId:{} attr:{} tag:{}",
                        messageView.getTopic(),
                        messageView.getMessageId().toString(),
                        StandardCharsets.UTF_8.decode(messageView.getBody()),
                        messageView.getTag().orElse(""),
                        e
                );
                return ConsumeResult.FAILURE;
            }
        }
    }
}
