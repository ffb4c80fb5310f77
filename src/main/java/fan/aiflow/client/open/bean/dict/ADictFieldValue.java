/*
 * Pairs one dictionary field code with its string value.
 */
package fan.aiflow.client.open.bean.dict;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 字典字段的值
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ADictFieldValue implements Serializable  {

    private String fieldCode; // 字典字段的编码
    private String fieldValue; // 字典字段的值

	/**
	 * Shorthand for the all-args constructor, taking code then value; neither argument is checked,
	 * so nulls pass through.
	 */
	public static ADictFieldValue of(String fieldCode, String fieldValue) {
        return new ADictFieldValue(fieldCode, fieldValue);
    }
}
