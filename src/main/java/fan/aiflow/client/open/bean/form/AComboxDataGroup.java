/*
 * One row of a composite list field, holding the field values of that row.
 */
package fan.aiflow.client.open.bean.form;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 复合列表中的一组字段值
 */
@Data
public class AComboxDataGroup implements Serializable {
    private List<AFieldValue<AValue>> values;
}
