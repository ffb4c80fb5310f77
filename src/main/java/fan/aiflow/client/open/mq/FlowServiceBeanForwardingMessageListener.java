/*
 * Runs a bean method for each flow task message and reports the outcome back through the flow
 * client. preHandler resolves the route context from the message's single tag and builds the
 * argument entity, which handler then receives. handler invokes the routed bean method
 * reflectively with that entity. onSuccess acks the return value, and onError acks -1 with a
 * truncated stack trace. Each hook looks the route context up again from the message instead of
 * keeping per-message state. The instance holds only the route map, client, topic and group it was
 * built with.
 */
package fan.aiflow.client.open.mq;

import fan.aiflow.client.open.api.AServiceApi;
import fan.aiflow.client.open.bean.context.AServiceRouteContext;
import fan.aiflow.client.open.bean.entity.AEntity;
import fan.aiflow.client.open.bean.entity.AFlowInvokerEntity;
import fan.aiflow.client.open.bean.entity.DefaultAEntity;
import fan.aiflow.client.open.constant.AServiceConstants.MessageKey;
import fan.aiflow.client.open.util.JsonUtil;
import fan.aiflow.client.open.util.Safes;
import fan.aiflow.mq.consume.impl.MessageListenerTemplate;
import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.util.FAssert;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程服务调用的服务
 * 异常时在结果中返回
 */
public class FlowServiceBeanForwardingMessageListener extends MessageListenerTemplate<AEntity, AEntity> {

    private static final Logger log = LoggerFactory.getLogger(FlowServiceBeanForwardingMessageListener.class);

    /**
     * Upper bound, in characters, on the stack trace text sent with an error ack.
     */
    private static final int ERROR_STACK_LENGTH = 5000;

    /**
     * Keyed by message tag; getRouteContext looks each message's single tag up here to find the
     * bean, method and parameter type.
     */
    private final Map<String, AServiceRouteContext> routeMap;
    private final AServiceApi flowClient;
    private final String topic;
    private final String group;

    public FlowServiceBeanForwardingMessageListener(Map<String, AServiceRouteContext> routeMap, AServiceApi flowClient, String topic, String group) {
        this.routeMap = routeMap;
        this.flowClient = flowClient;
        this.topic = topic;
        this.group = group;
    }

    @Override
    protected AEntity preHandler(Message message) {
        super.preHandler(message);
        // Fails here, before any bean call, when the message does not carry exactly one registered
        // tag.
        AServiceRouteContext serviceContext = getRouteContext(message);
        return buildFlowEntity(message, serviceContext);
    }

    @Override
    protected AEntity handler(AEntity aEntity, Message message) {
        String taskId = message.getAttrs().get(MessageKey.TASK_ORDER_ID);
        Long flowOrderId = aEntity.get_flow_order_id();

        AServiceRouteContext context = getRouteContext(message);
        try {
            log.info("调用bean:{} method:{} args:{}", context.getBean(), context.getMethod().getName(), JsonUtil.of(aEntity));
            // MethodUtils matches the method by name and by the runtime type of aEntity, not by
            // the stored Method object itself; any exception the bean throws also lands in the
            // catch below.
            Object rst = MethodUtils.invokeMethod(context.getBean(), context.getMethod().getName(), aEntity);
            // 自动装箱时将返回值包装为 DefaultAEntity，否则直接作为 AEntity 返回
            AEntity returnValue;
            // With auto-boxing the raw result, even null or a non-entity value, becomes the single
            // result of a fresh DefaultAEntity.
            if (context.isSysAutoBox()) {
                DefaultAEntity defaultAEntity = new DefaultAEntity();
                defaultAEntity.setSingleResult(rst);
                returnValue = defaultAEntity;
            } else {
                // A result that is not an AEntity fails this cast inside the try, so it is
                // rethrown like any other failure.
                returnValue = ((AEntity) rst);
            }
            log.info("流程服务任务执行完成，执行ID：{}，流程ID：{}，服务任务：{}", taskId, flowOrderId, context.getMethod().getName());
            return returnValue;
        } catch (Throwable e) {
            // Throwable, including Errors and checked reflection exceptions, is wrapped so the
            // method keeps an unchecked signature.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onSuccess(AEntity aEntity, Message message, AEntity returnValue) {
        super.onSuccess(aEntity, message, returnValue);
        String taskId = message.getAttrs().get(MessageKey.TASK_ORDER_ID);
        String businessKey = message.getAttrs().get(MessageKey.BUSINESS_KEY);
        Long flowOrderId = aEntity.get_flow_order_id();
        AServiceRouteContext context = getRouteContext(message);

        // The flow order id is sent as text; a null id becomes the string "null" through
        // String.valueOf.
        flowClient.ack(context, taskId, businessKey, String.valueOf(flowOrderId), returnValue);
    }

    @Override
    protected void onError(AEntity aEntity, Message message, Throwable e) {

        String taskId = message.getAttrs().get(MessageKey.TASK_ORDER_ID);
        String businessKey = message.getAttrs().get(MessageKey.BUSINESS_KEY);
        Long flowOrderId = aEntity.get_flow_order_id();
        AServiceRouteContext context = getRouteContext(message);

        // The error path acks with -1 plus the first ERROR_STACK_LENGTH characters of the trace,
        // instead of a return value.
        flowClient.ack(context, taskId, businessKey, String.valueOf(flowOrderId), -1, stackTraceToString(e, ERROR_STACK_LENGTH));
    }

    /**
     * 获取当前消息绑定的 服务路由配置
     * 含 服务和方法信息，以及调用时需要的 参数
     */
    private AServiceRouteContext getRouteContext(Message message) {
        Set<String> tags = message.getTags();
        // Exactly one tag is required, because that tag alone selects the route; zero tags or two
        // tags both fail the assertion.
        FAssert.isTrue(CollectionUtils.isNotEmpty(tags) && tags.size() == 1, "消息{} tag {} 不符合预设条件，请务必尽快检查", message.getMessageId(), tags);
        String tag = Safes.first(tags);
        AServiceRouteContext serviceContext = routeMap.get(tag);
        FAssert.notNull(serviceContext, "服务:{} 未找到或未注册", tag);
        return serviceContext;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public int getThreadCount() {
        return 0;
    }

    @Override
    public String getConsumerGroup() {
        return group;
    }

    @Override
    public int getMaxCachedMessageCount() {
        return 0;
    }

    @Override
    public Set<String> getTags() {
        return Collections.emptySet();
    }

    /**
     * Builds a text similar to printStackTrace: each throwable in the cause chain, its frames
     * prefixed with a tab and "at", and "Caused by: " before each cause. The whole text is then
     * cut to maxLength characters.
     */
    private static String stackTraceToString(Throwable e, int maxLength) {
        StringBuilder sb = new StringBuilder();
        Throwable cause = e;

        while (cause != null) {
            sb.append(cause).append("\n");
            for (StackTraceElement element : cause.getStackTrace()) {
                sb.append("\tat ").append(element).append("\n");
            }
            cause = cause.getCause();
            if (cause != null) {
                sb.append("Caused by: ");
            }
        }

        String result = sb.toString();
        // Cuts without regard to line ends; for example a 7200-character trace with maxLength 5000
        // keeps characters 0 to 4999 and may end mid-frame.
        if (result.length() > maxLength) {
            result = result.substring(0, maxLength);
        }

        return result;
    }

    /**
     * Builds the bean argument from two message attributes: the JSON payload, parsed into the
     * route's parameter type, and the flow order variable, parsed into an AFlowInvokerEntity and
     * attached to it.
     */
    private AEntity buildFlowEntity(Message message, AServiceRouteContext context) {
        String flowOrderVariable = message.getAttrs().get(MessageKey.FLOW_ORDER_VARIABLE_KEY);
        AFlowInvokerEntity entity = JsonUtil.of(flowOrderVariable, AFlowInvokerEntity.class);
        String payload = message.getAttrs().get(MessageKey.PARAMETER_MQ_ATTR_KEY);
        //如果当前节点 方法释义是接口 说明 入参顶级就是 AEntity对象，直接构造一个AEntity对象 其他类型的则使用 中心model构造
        AEntity flowEntity;
        // An interface parameter type cannot be the target of JSON mapping, so a plain
        // DefaultAEntity is used; an empty or null payload gets the same default, skipping the
        // parse.
        if (context.getParam().isInterface() || StringUtils.isEmpty(payload)) {
            flowEntity = new DefaultAEntity();
            log.warn("参数类型是接口 或 消息参数为空");
        } else {
            flowEntity = JsonUtil.of(payload, context.getParam());
            log.warn("参数构造结果:{}", JsonUtil.of(flowEntity));
        }
        // Catches a payload that parses to null, so the attach step below always has an entity to
        // work on.
        if (Objects.isNull(flowEntity)) {
            log.warn("构造请求参数异常: message:{} context:{}", JsonUtil.of(message), JsonUtil.of(context));
            flowEntity = new DefaultAEntity();
        }
        // A missing or unparsable flow order variable is only logged; the entity is still returned
        // without an invoker entity.
        if (Objects.nonNull(entity)) {
            flowEntity.set_flow_invoker_entity(entity);
        } else {
            log.warn("__FLOW_ORDER_VARIABLE__ 值为空");
        }
        return flowEntity;
    }
}
