/*
 * Wraps the list of form field values held by an AFlowOrder, each an AFieldValue typed to AValue;
 * Lombok supplies accessors, constructors and builder.
 */
package fan.aiflow.client.open.bean.order;

import fan.aiflow.client.open.bean.form.AFieldValue;
import fan.aiflow.client.open.bean.form.AValue;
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
public class AFormData implements Serializable {
    private List<AFieldValue<AValue>> values;
}
