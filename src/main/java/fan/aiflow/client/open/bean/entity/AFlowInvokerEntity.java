/*
 * Serializable bundle of the workflow code, version, unique order id and business key that AEntity
 * attaches to entities; Lombok generates accessors, equals, both constructors and a builder.
 */
package fan.aiflow.client.open.bean.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 工作流依赖实体
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AFlowInvokerEntity implements Serializable {

    private static final long serialVersionUID = 8053094378989881645L;
    /**
     * flow_code
     * 工作流标识
     */
    private String flowCode;
    /**
     * 工作流版本号
     */
    private Integer flowVersion;

    /**
     * 唯一流水id
     */
    private long flowOrderId;

    /**
     * 業務標識
     */
    private String businessKey;
}
