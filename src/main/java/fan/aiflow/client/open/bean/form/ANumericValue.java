package fan.aiflow.client.open.bean.form;

import java.math.BigDecimal;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * 数值
 */
@Data
public class ANumericValue implements AValue {
    private BigDecimal number;

    /**
     * Blank text gives an empty value; other text must be a number.
     */
    public static ANumericValue of(String number) {
        ANumericValue numericValue = new ANumericValue();
        numericValue.setNumber(StringUtils.isBlank(number) ? null : new BigDecimal(number.trim()));
        return numericValue;
    }

    @Override
    public boolean isEmpty() {
        return number == null;
    }
}
