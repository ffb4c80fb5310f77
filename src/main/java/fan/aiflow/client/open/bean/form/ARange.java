/*
 * From/to bounds kept as text, so any parsing of either end is left to callers.
 */
package fan.aiflow.client.open.bean.form;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class ARange implements Serializable {
    private String from;
    private String to;
}
