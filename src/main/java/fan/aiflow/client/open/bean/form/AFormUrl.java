/*
 * Name and path pair, built with AFormUrl.of(name, path) or through setters.
 */
package fan.aiflow.client.open.bean.form;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class AFormUrl implements Serializable {
    private String name;
    private String path;
}
