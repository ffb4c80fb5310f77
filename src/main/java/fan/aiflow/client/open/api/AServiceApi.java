/*
 * Contract for announcing custom services to the flow engine and answering their invocations.
 * register sends the service definitions, and ack reports either an error code with a stack or a
 * returned entity for a task.
 */
package fan.aiflow.client.open.api;

import fan.aiflow.client.open.bean.context.AServiceRouteContext;
import fan.aiflow.client.open.bean.entity.AEntity;
import fan.aiflow.mq.consume.MessageListenerRegister;
import fan.aiflow.mq.producer.MessageProducer;

import java.util.Map;

/**
 * 注册自定义服务信息
 *
 */
public interface AServiceApi {

    /**
     * 注册暴露给流程引擎的对应业务处理的服务信息
     * 一般是启动的时候解析到跟随应用
     */
    boolean register(Map<String, AServiceRouteContext> contextMap);

    /**
     * In the implementation shown, acks are sent through this producer, so it must be set before
     * any ack.
     */
    void setMessageProducer(MessageProducer messageProducer);

    void setMessageListenerRegister(MessageListenerRegister messageListenerRegister);

    /**
     * 自定义服务回调ACK接口
     */
    void ack(AServiceRouteContext context, String taskId, String businessKey,
             String flowOrderId, int errorCode, String errorStack);

    /**
     * 自定义服务回调ACK接口
     */
    void ack(AServiceRouteContext context, String taskId, String businessKey,
             String flowOrderId, AEntity returnValue);

}
