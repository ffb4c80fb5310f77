package fan.aiflow.client.open.api;

import fan.aiflow.client.open.bean.order.AFlowOrder;
import fan.aiflow.client.open.bean.order.AFormData;
import fan.aiflow.client.open.bean.order.param.AHandleParam;
import fan.aiflow.client.open.bean.order.param.AStartParam;

/**
 * 外部业务相关业务流程接口
 *
 */
public interface OpenFlowApi {

    /**
     * 开始一个流程单实例
     *
     * @param startFlow
     * @param formObject
     * @return
     */
    <T> Long start(AStartParam startFlow, T formObject);

    /**
     * 开始一个流程实例
     *
     * @param startFlow
     * @param formData
     * @return
     */
    Long start(AStartParam startFlow, AFormData formData);

    /**
     * 办理一个业务流程任务
     *
     * @param handleFlow
     * @param formObject
     * @return
     */
    <T> boolean handle(AHandleParam handleFlow, T formObject);

    /**
     * 办理一个业务流程任务
     *
     * @param handleFlow
     * @param formData
     * @return
     */
    boolean handle(AHandleParam handleFlow, AFormData formData);

    /**
     * The implementation passes the id as the orderId query parameter.
     */
    AFlowOrder queryByOrderId(Long flowOrderId);
}
