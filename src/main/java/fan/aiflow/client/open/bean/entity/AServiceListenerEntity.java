/*
 * Extends the workflow invocation data with one service task instance's order id, operator and
 * incoming source type, plus ids of updated task orders grouped by string key and of newly created
 * ones; equals also compares inherited fields.
 */
package fan.aiflow.client.open.bean.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.Map;

/**
 * 服务task实例的监听实体
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AServiceListenerEntity extends AFlowInvokerEntity {

    private static final long serialVersionUID = 2139090025911862130L;
    /**
     * 任务唯一流水id
     */
    private long taskOrderId;
    /**
     * task process 流水执行人员
     */
    private String operator;
    /**
     * incoming 数据来源
     */
    private String incomeOperateType;
    /**
     * 更新过的任务流水id
     */
    private Map<String, List<Long>> updatedTaskOrderIds;
    /**
     * 新建的任务流水id
     */
    private List<Long> newTaskOrderIds;


}
