/*
 * Holds a from/to pair as a form value and prints it compactly.
 */
package fan.aiflow.client.open.bean.form;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * 范围值
 */
@Data
public class ARangeValue implements AValue {
    private ARange range;

    public static ARangeValue of(ARange range) {
        ARangeValue rangeValue = new ARangeValue();
        rangeValue.setRange(range);
        return rangeValue;
    }

    @Override
    public boolean isEmpty() {
        // Both ends are required, so a range with only from set, or either bound an empty string,
        // counts as empty.
        return range == null || StringUtils.isEmpty(range.getFrom()) || StringUtils.isEmpty(range.getTo());
    }

    @Override
    public String toString() {
        // Guards the format call below from dereferencing a null range; in that case the output is
        // "RangeValue{range=null}".
        if (range == null) {
            return "RangeValue{" +
                    "range=" + range +
                    '}';
        }
        // For from "1" and to "5" this gives "1~5"; this explicit toString takes the place of the
        // one Lombok's @Data would generate.
        return String.format("%s~%s", this.range.getFrom(), this.range.getTo());
    }
}
