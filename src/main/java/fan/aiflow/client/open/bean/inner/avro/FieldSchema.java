/*
 * Tree node for one field of an AService parameter or result; object fields nest their own fields
 * in childrenFields.
 */
package fan.aiflow.client.open.bean.inner.avro;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * AService 入参/出参的字段结构
 */
@Data
public class FieldSchema implements Serializable {
    private String type;
    private String doc;
    private boolean required;
    private String fieldName;
    // 数组或集合的元素类型
    private String itemType;
    private List<FieldSchema> childrenFields;
}
