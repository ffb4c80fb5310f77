/*
 * Serializable callback result carrying a single boolean flag; because the field is a primitive,
 * it reads false when never set.
 */
package fan.aiflow.client.open.bean.resp;

import lombok.Data;

import java.io.Serializable;

/**
 * callback 返回结实体
 *
 */
@Data
public class EndApplySubFlowCallbackResp implements Serializable {

    private static final long serialVersionUID = -187472496173813691L;

    /**
     * 子流程是否能够结束
     */
    private boolean canEnd;

}
