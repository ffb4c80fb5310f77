/*
 * Identifies one form field by node ID, operation type and field name; nodeId starts as the
 * INITIATOR marker until it is set.
 */
package fan.aiflow.client.open.bean.inner;

import java.io.Serializable;

import lombok.Data;

/**
 * 选择表单字段
 */
@Data
public class SelectedField implements Serializable {
    private static final long serialVersionUID = 7290666451183037311L;

    /**
     * 特指发起人节点 ID
     */
    String INITIATOR = "__initiator__";

    /**
     * 节点 ID
     */
    private String nodeId = INITIATOR;

    /**
     * 操作类型
     */
    private String operateType;

    /**
     * 字段名
     */
    private String fieldName;
}
