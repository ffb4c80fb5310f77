/*
 * Carries one dictionary record: its code, its field/value pairs, and the fields whose user codes
 * need converting for a target system.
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
import java.util.List;
import java.util.Set;

/**
 * 字典数据
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@ToString
@AllArgsConstructor
@Builder
public class ADictData implements Serializable {

    private String dictCode; // 字典数据的编码
    private List<ADictFieldValue> fieldValues; // 数据数据的字段和值
    /**
     * A Set, so equal field/system pairs collapse into one; the builder leaves it null when unset.
     */
    private Set<AConvertField> convertUserCodeFields; // 需要转换的字段和系统
}
