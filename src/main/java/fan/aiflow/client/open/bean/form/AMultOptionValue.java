/*
 * Multi-select value as a list of options. isEmpty is true for both null and an empty list, and of
 * stores the given list by reference.
 */
package fan.aiflow.client.open.bean.form;

import java.util.List;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;

/**
 * 多选值
 */
@Data
public class AMultOptionValue implements AValue {
    private List<AOption> options;

    public static AMultOptionValue of(List<AOption> options) {
        AMultOptionValue optionValue = new AMultOptionValue();
        optionValue.setOptions(options);
        return optionValue;
    }

    @Override
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(options);
    }
}
