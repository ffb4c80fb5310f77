/*
 * Starts and handles flow orders and looks them up by id through AFlowAccessor. Each operation has
 * two forms. One takes ready AFormData and posts to the plain endpoint. The other takes any
 * object, serializes it to JSON, adds the property mapping collected from its class, and posts to
 * the by_object endpoint along with that mapping.
 */
package fan.aiflow.client.open.api.impl;

import fan.aiflow.client.open.AFlowAccessor;
import fan.aiflow.client.open.api.OpenFlowApi;
import fan.aiflow.client.open.bean.order.AFlowOrder;
import fan.aiflow.client.open.bean.order.AFormData;
import fan.aiflow.client.open.bean.order.param.AHandleParam;
import fan.aiflow.client.open.bean.order.param.AInnerHandleParam;
import fan.aiflow.client.open.bean.order.param.AInnerStartParam;
import fan.aiflow.client.open.bean.order.param.AStartParam;
import fan.aiflow.client.open.util.JsonUtil;
import fan.aiflow.client.open.util.ObjectAccessor;

import java.util.HashMap;
import java.util.Map;

/**
 * 流程管理
 *
 */
public class OpenFlowApiImpl implements OpenFlowApi {

    private static final String START_FLOW_URL = "/aflow/order/open/start_flow";
    private static final String START_FLOW_BY_OBJECT_URL = "/aflow/order/open/start_flow_by_object";
    private static final String HANDLE_FLOW_URL = "/aflow/order/open/handle_flow";
    private static final String HANDLE_FLOW_BY_OBJECT_URL =
            "/aflow/order/open/handle_flow_by_object";
    private static final String QUERY_ORDER_ID_URL = "/aflow/order/open/query_by_order_id";

    private final AFlowAccessor accessor;

    public OpenFlowApiImpl(AFlowAccessor accessor) {
        this.accessor = accessor;
    }

    /**
     * object must be non-null, because its class is read to collect the mapping; the Long reply is
     * passed back unchanged.
     */
    @Override
    public <T> Long start(AStartParam startParam, T object) {
        return accessor.post(
                START_FLOW_BY_OBJECT_URL,
                AInnerStartParam.builder()
                        .startParam(startParam)
                        .formData(JsonUtil.toJson(object))
                        .propertyMapping(ObjectAccessor.collectPropertyMappingConfig(object.getClass()))
                        .build(),
                Long.class);
    }

    @Override
    public Long start(AStartParam startParam, AFormData formData) {
        return accessor.post(START_FLOW_URL,
                AInnerStartParam.builder()
                        .startParam(startParam)
                        .formData(formData)
                        .build(),
                Long.class);
    }

    /**
     * Same wrapping as the object form of start, but inside AInnerHandleParam and sent to the
     * handle endpoint; the reply is read as a Boolean.
     */
    @Override
    public <T> boolean handle(AHandleParam handleParam, T object) {
        return accessor.post(HANDLE_FLOW_BY_OBJECT_URL,
                AInnerHandleParam.builder()
                        .handleParam(handleParam)
                        .formData(JsonUtil.toJson(object))
                        .propertyMapping(ObjectAccessor.collectPropertyMappingConfig(object.getClass()))
                        .build(), Boolean.class);
    }

    /**
     * No property mapping is sent here; the AFormData goes as it is.
     */
    @Override
    public boolean handle(AHandleParam handleFlow, AFormData formData) {
        return accessor.post(HANDLE_FLOW_URL,
                AInnerHandleParam.builder()
                        .handleParam(handleFlow)
                        .formData(formData)
                        .build()
                , Boolean.class);
    }

    /**
     * Sends orderId as a request parameter through accessor.get, unlike the enterprise lookup,
     * which uses getJson.
     */
    @Override
    public AFlowOrder queryByOrderId(Long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId",orderId);
        return accessor.get(QUERY_ORDER_ID_URL,params,AFlowOrder.class);
    }
}
