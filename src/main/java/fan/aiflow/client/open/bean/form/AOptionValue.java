/*
 * Holds one chosen option as a form value.
 */
package fan.aiflow.client.open.bean.form;

import lombok.Data;

/**
 * 选项值
 */
@Data
public class AOptionValue implements AValue {
    private AOption option;

    public static AOptionValue of(AOption option) {
        AOptionValue optionValue = new AOptionValue();
        optionValue.setOption(option);
        return optionValue;
    }

    @Override
    public boolean isEmpty() {
        // The null checks come first so isEmpty is never called on null; an option whose value is
        // null or empty makes the whole value empty.
        return option == null || option.getValue() == null || option.getValue().isEmpty();
    }
}
