/*
 * Serializable callback result that returns a list of user codes; Lombok generates accessors, a
 * builder, and no-argument and all-argument constructors.
 */
package fan.aiflow.client.open.bean.resp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 任务处理用户查询 callback
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AssigneeCallbackResp implements Serializable {

    private static final long serialVersionUID = 5316789898721235192L;

    private List<String> userCodes;
}
