/*
 * Value of one form field, read through a custom Jackson deserializer. value holds a simple
 * field's content, and children holds the rows of a composite list.
 */
package fan.aiflow.client.open.bean.form;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import fan.aiflow.client.open.serializer.AFieldValueDeserializer;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 表单字段的值
 */
@Data
@JsonDeserialize(using = AFieldValueDeserializer.class)
public class AFieldValue<T extends AValue> implements Serializable {
    private String name;
    private String state;
    private T value;
    // 复合列表的每一组
    private List<AComboxDataGroup> children;
}
