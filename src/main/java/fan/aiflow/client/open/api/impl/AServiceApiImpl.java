/*
 * Registers custom services with the flow engine over HTTP, then listens on a message topic for
 * their invocations and replies with ack messages. Call order matters. setMessageListenerRegister
 * must come before register, because registration ends by registering the invoke listener.
 * setMessageProducer must come before any ack, because acks are sent through that producer. The
 * listener receives the full context map and this instance, so it can route an invocation to its
 * service and ack through the same object.
 */
package fan.aiflow.client.open.api.impl;

import com.google.common.collect.Lists;

import fan.aiflow.client.open.AFlowAccessor;
import fan.aiflow.client.open.adaptor.BaseAdaptor;
import fan.aiflow.client.open.api.AServiceApi;
import fan.aiflow.client.open.bean.context.AServiceRouteContext;
import fan.aiflow.client.open.bean.entity.AEntity;
import fan.aiflow.client.open.bean.enums.AServiceType;
import fan.aiflow.client.open.bean.flow.AServiceAo;
import fan.aiflow.client.open.constant.AServiceConstants;
import fan.aiflow.client.open.constant.AServiceConstants.MessageKey;
import fan.aiflow.client.open.exception.StatusCodeException;
import fan.aiflow.client.open.holder.EnableAFlowConfigHolder;
import fan.aiflow.client.open.mq.FlowServiceBeanForwardingMessageListener;
import fan.aiflow.client.open.util.ATopicUtil;
import fan.aiflow.client.open.util.JsonUtil;
import fan.aiflow.mq.consume.MessageListener;
import fan.aiflow.mq.consume.MessageListenerRegister;
import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.producer.MessageProducer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AServiceApiImpl implements AServiceApi {
    private static final Logger log = LoggerFactory.getLogger(AServiceApiImpl.class);
    /**
     * Relative path posted to through AFlowAccessor; the reply is read as a Boolean.
     */
    private static final String REGISTER_URL = "/aflow/api/center/register";
    private AFlowAccessor aFlowAccessor;
    private MessageProducer messageProducer;
    private MessageListenerRegister messageListenerRegister;

    public AServiceApiImpl(AFlowAccessor aFlowAccessor) {
        this.aFlowAccessor = aFlowAccessor;
    }

    @Override
    public void setMessageProducer(MessageProducer messageProducer) {
        log.info("设置 setMessageProducer 成功");
        this.messageProducer = messageProducer;
    }

    @Override
    public void setMessageListenerRegister(MessageListenerRegister messageConsumerRegister) {
        log.info("设置 messageListenerRegister 成功");
        this.messageListenerRegister = messageConsumerRegister;
    }

    @Override
    public boolean register(Map<String, AServiceRouteContext> contextMap) {
        // A null or empty map registers nothing and sets up no listener.
        if (MapUtils.isEmpty(contextMap)) {
            return false;
        }

        List<AServiceAo> aServiceAos = BaseAdaptor.adapt(Lists.newArrayList(contextMap.values()),
                AServiceAo.class);

        // A null or false reply aborts with StatusCodeException before any listener is registered,
        // so a rejected registration never starts consuming invocations.
        Boolean registerResult = aFlowAccessor.post(REGISTER_URL, aServiceAos, Boolean.class);
        if (Objects.isNull(registerResult) || Objects.equals(registerResult, Boolean.FALSE)) {
            throw new StatusCodeException("注册 AService 失败!!!!!");
        }

        log.info("注册 AService 成功!!!!! messageConsumerRegister:{}", messageListenerRegister);
        initInvokeListener(contextMap);

        return true;
    }

    /**
     * Builds one listener for all contexts. ATopicUtil derives the topic from the enterprise code
     * and app name held in EnableAFlowConfigHolder, and the consumer group is the app name.
     */
    public boolean initInvokeListener(Map<String, AServiceRouteContext> contextMap) {
        Set<String> tags = new HashSet<>();
        contextMap.forEach(
                (k, v) -> {
                    if (v.getAServiceType() == AServiceType.MQ) {
                        tags.add(k);
                    }
                });

        String topic = ATopicUtil.serviceTaskInvokerTopic(
                EnableAFlowConfigHolder.getEnterpriseCode(), EnableAFlowConfigHolder.getApp());
        String group = EnableAFlowConfigHolder.getApp();
        MessageListener messageListener =
                new FlowServiceBeanForwardingMessageListener(contextMap, this, topic, group);
        messageListenerRegister.registerMessageListener(messageListener);

        return true;
    }

    @Override
    public void ack(AServiceRouteContext context, String taskId, String businessKey,
                    String flowOrderId, int errorCode, String errorStack) {
        // errorCode is boxed here into a non-null Integer, which doAck treats as a failed
        // invocation.
        doAck(taskId, businessKey, flowOrderId, errorCode, null, errorStack);
    }

    @Override
    public void ack(AServiceRouteContext context, String taskId, String businessKey,
                    String flowOrderId, AEntity returnValue) {
        // Passing a null errorCode marks this as a successful invocation in doAck.
        doAck(taskId, businessKey, flowOrderId, null, returnValue, null);
    }

    /**
     * Builds one message on the ack topic carrying the task id, business key and flow order id,
     * then adds optional attributes. For example, an error ack with code 500 and a stack gets
     * INVOKE_RESULT false, ERROR_BOUNDARY_CODE 500 and INVOKE_ERROR_STACK. A success ack with an
     * entity gets INVOKE_RESULT true and RETURN_VALUE through JsonUtil.of.
     */
    private void doAck(String taskId, String businessKey, String flowOrderId,
                       Integer errorCode, AEntity returnValue, String errorStack) {

        Message.MessageBuilder messageBuilder =
                Message.MessageBuilder.create()
                        .withTopic(AServiceConstants.SERVICE_TASK_ACK_TOPIC)
                        .withAttr(MessageKey.TASK_ORDER_ID, taskId)
                        .withAttr(MessageKey.BUSINESS_KEY, businessKey)
                        .withAttr(MessageKey.FLOW_ORDER_ID, flowOrderId);

        // The result flag is the text true exactly when no error code was given.
        messageBuilder.withAttr(MessageKey.INVOKE_RESULT, String.valueOf(Objects.isNull(errorCode)));

        if (Objects.nonNull(errorCode)) {
            messageBuilder.withAttr(MessageKey.ERROR_BOUNDARY_CODE, String.valueOf(errorCode));
        }

        if (Objects.nonNull(errorStack)) {
            messageBuilder.withAttr(MessageKey.INVOKE_ERROR_STACK, String.valueOf(errorStack));
        }

        if (Objects.nonNull(returnValue)) {
            messageBuilder.withAttr(MessageKey.RETURN_VALUE, JsonUtil.of(returnValue));
        }

        messageProducer.send(messageBuilder.build());
    }
}
