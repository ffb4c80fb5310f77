/*
 * Serializable holder for one task's node, status, result, assignment, timing and audit values;
 * Lombok supplies accessors, equals/hashCode, toString, a builder and both constructors, and any
 * field the builder leaves unset stays null.
 */
package fan.aiflow.client.open.bean.order;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ATaskOrder implements Serializable {
    private String taskOrderId;
    private String taskNodeId;
    private String nodeName;
    private String nodeType;
    private String taskStatus;
    /**
     * Plain string, so ATaskResult.fromCode can turn a matching code into a constant but throws on
     * any other value.
     */
    private String taskResult;
    private String preTaskId;
    private Integer round;
    private String incomeOperateType;
    private Date taskDeadLine;
    private Date overTime;
    private List<String> assignees;
    private String handler;
    private String remark;
    private String createBy;
    private String updateBy;
    private Date createdTime;
    private Date updatedTime;
}
