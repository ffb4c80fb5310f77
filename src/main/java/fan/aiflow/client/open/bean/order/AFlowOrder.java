/*
 * Serializable aggregate of one order: its id, an int version, the main record, form data and task
 * orders, with Lombok accessors, constructors and builder.
 */
package fan.aiflow.client.open.bean.order;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AFlowOrder implements Serializable {

    private Long orderId;

    private int version;

    private AOrderMain orderMain;

    private AFormData formData;

    private List<ATaskOrder> taskOrders;
}
