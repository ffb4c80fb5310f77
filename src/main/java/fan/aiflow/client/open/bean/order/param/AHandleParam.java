/*
 * Lombok-generated accessors, builder and both constructors make a serializable holder of an order
 * id, task order id, operation type, a cc user code list, single user codes and free text.
 */
package fan.aiflow.client.open.bean.order.param;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AHandleParam implements Serializable {

    private Long orderId;

    private String taskOrderId;

    private String operateType;

    private List<String> ccUserCode;

    private String acceptUserCode;

    private String ccContent;

    private String customUserCode;

    private String remark;
}
