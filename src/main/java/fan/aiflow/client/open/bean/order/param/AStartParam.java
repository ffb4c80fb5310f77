/*
 * Serializable Lombok bean holding a flow code, business key and custom user code, plus parent
 * order and task identifiers and an ASubOrderKey, built through its builder or either constructor.
 */
package fan.aiflow.client.open.bean.order.param;

import fan.aiflow.client.open.bean.order.ASubOrderKey;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AStartParam implements Serializable {

    private String flowCode;

    private String businessKey;

    private String customUserCode;

    private Long parentOrderId;

    private String parentTaskOrderId;

    private ASubOrderKey subKey;
}
