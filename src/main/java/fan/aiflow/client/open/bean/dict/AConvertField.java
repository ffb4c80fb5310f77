/*
 * Names one dictionary field to convert and the target system type to convert it for.
 */
package fan.aiflow.client.open.bean.dict;

import fan.aiflow.client.open.bean.enums.ALinkEnterpriseType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * Equality and hashCode span both fields, so a Set such as the one in ADictData keeps one entry
 * per field code and system type pair.
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@Builder
public class AConvertField implements Serializable {

    private String fieldCode; // 需要转换的字典字段的编码
    private ALinkEnterpriseType linkEnterpriseType; // 需要转换的字典字段的目标系统类型
}
