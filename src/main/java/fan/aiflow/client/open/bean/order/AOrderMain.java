/*
 * Carries one flow run's main record for outside callers as a serializable bean; Lombok generates
 * accessors, equals and hashCode, both constructors and a builder, so fields are filled through
 * setters or the builder.
 */
package fan.aiflow.client.open.bean.order;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程运行主表，对外返回
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class AOrderMain implements Serializable {

    protected String enterpriseCode;

    protected String environmentType;

    private String orderName;

    /**
     * Held as a Long, while the parent task's order id below is kept as a String.
     */
    private Long parentOrderId;

    //父任务的order_id
    private String parentTaskOrderId;

    private String businessKey;

    private String flowCode;

    private Integer flowVersion;

    private String flowName;

    private Date orderDeadLine;

    private String orderStatus;

    private String orderResult;

    private Date overTime;

    private String terminal;

    private String createBy;

    private String updateBy;

    private Date createdTime;

    private Date updatedTime;
}
