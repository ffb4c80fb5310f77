/*
 * Text value of a form field. isEmpty counts null and "" as empty, but text made only of spaces is
 * not empty.
 */
package fan.aiflow.client.open.bean.form;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * 文本值
 */
@Data
public class ATextValue implements AValue {
    private String text;

    public static ATextValue of(String text) {
        ATextValue textValue = new ATextValue();
        textValue.setText(text);
        return textValue;
    }

    @Override
    public boolean isEmpty() {
        return StringUtils.isEmpty(text);
    }
}
