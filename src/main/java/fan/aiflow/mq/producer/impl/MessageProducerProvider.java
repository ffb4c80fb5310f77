/*
 * Prepares each outgoing message and either sends it at once or hands it to transactional
 * tracking. Both send overloads go through sendMessage. It stamps origin and hook-built content
 * attributes, enforces the delay limit, then wraps the message in a ProduceMessageImpl whose try
 * budget comes from the message or the config. Durable handling depends on setTransactionProvider
 * having been called; without it every message is forced non-durable and sent immediately.
 */
package fan.aiflow.mq.producer.impl;

import fan.aiflow.mq.config.MQConfig;
import fan.aiflow.mq.constant.MQConstants;
import fan.aiflow.mq.content.ContentHook;
import fan.aiflow.mq.json.JsonUtil;
import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.producer.MessageProducer;
import fan.aiflow.mq.producer.ProduceMessage;
import fan.aiflow.mq.sender.MessageSender;
import fan.aiflow.mq.tx.MessageTracker;
import fan.aiflow.mq.tx.TransactionProvider;
import fan.aiflow.mq.util.ContentHookUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageProducerProvider implements MessageProducer {

    private static final Logger log = LoggerFactory.getLogger(MessageProducerProvider.class);

    private final MessageSender sender;

    private final MQConfig mqConfig;

    private MessageTracker messageTracker;

    private List<ContentHook> contentHooks;

    public MessageProducerProvider(MQConfig mqConfig,
                                   MessageSender sender,
                                   List<ContentHook> contentHooks) {
        this.mqConfig = mqConfig;
        this.sender = sender;
        this.contentHooks = contentHooks;
    }

    /**
     * 发送消息
     *
     * @param message
     */
    @Override
    public void send(Message message) {
        sendMessage(message);
    }

    /**
     * 发送延迟消息
     * @param message
     * @param delayMills
     */
    @Override
    public void send(Message message, int delayMills) {
        // The delay is set before sendMessage so the 24-hour check there sees it.
        message.setDelayMills(delayMills);
        sendMessage(message);
    }

    private void sendMessage(Message message) {
        // An exception while recording the origin topic and id is only logged, so sending
        // continues.
        try {
            message.getAttrs().put(MQConstants.ORIG_TOPIC, message.getTopic());
            message.getAttrs().put(MQConstants.ORIG_MSG_ID, message.getMessageId());
        } catch (Exception ex) {
            log.error("{} or {} is null", MQConstants.ORIG_TOPIC, MQConstants.ORIG_MSG_ID);
        }
        message.getAttrs().put(MQConstants.ATTR_CONTENT, JsonUtil.toJson(ContentHookUtil.buildContentMap(contentHooks)));
        // The limit is 24 * 60 * 60 * 1000 = 86,400,000 ms: exactly 24 hours passes, 86,400,001 ms
        // throws before anything is sent, and zero or negative delays pass.
        if (message.getDelayMills() > (24 * 1 * 60 * 60 * 1000)) {
            throw new RuntimeException("延时消息不能超过24小时");
        }
        // With no tracker there is nothing to record the message, so durability is turned off
        // whatever the caller asked for.
        if (messageTracker == null) {
            message.setDurable(false);
        }
        ProduceMessage pm = initProduceMessage(message);
        if (!message.isDurable()) {
            pm.send();
            return;
        }
        // A false result means the tracker did not take the message into a transaction, so it is
        // sent now; on true nothing is sent here.
        if (!messageTracker.trackInTransaction(pm)) {
            pm.send();
        }
    }

    private ProduceMessage initProduceMessage(Message message) {
        ProduceMessageImpl pm = new ProduceMessageImpl(message, sender);
        int retryCount = mqConfig.getRetryCount();
        // A positive per-message try count wins; zero or negative falls back to the config, e.g. 0
        // with a configured retry count of 3 gives 3.
        pm.setSendTryCount(message.getSendTryCount() > 0 ? message.getSendTryCount() : retryCount);
        return pm;
    }

    /**
     * Must be called before sending for durable messages to be tracked, since messages sent while
     * no tracker exists are made non-durable.
     */
    public void setTransactionProvider(TransactionProvider transactionProvider) {
        this.messageTracker = new MessageTracker(transactionProvider);
    }

}
