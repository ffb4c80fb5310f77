/*
 * Pairs an AHandleParam with form data of caller-chosen type T and a list of PropertyMappingConfig
 * entries, as one serializable Lombok bean.
 */
package fan.aiflow.client.open.bean.order.param;

import fan.aiflow.client.open.bean.stain.PropertyMappingConfig;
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
public class AInnerHandleParam<T> implements Serializable {

    private AHandleParam handleParam;

    /**
     * Java serialization of the whole bean fails unless the value held here is serializable at
     * runtime.
     */
    private T formData;

    private List<PropertyMappingConfig> propertyMapping;
}
