package fan.aiflow.client.open.bean.stain;

import fan.aiflow.client.open.bean.enums.ValuePathType;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;

/**
 * 属性映射配置
 * 比如 value,[group].name
 */
@Builder
@Data
public class PropertyMappingConfig implements Serializable {

    /**
     * 映射配置所在的结构 name 或 fullName
     */
    private String nameOrFullName;

    /**
     * 反向的 filedName
     */
    private String fieldName;


    /**
     * 取值path配置
     * 如：value  BUSINESS_OBJECT_DATA.value.xxxx.xxx.x
     * 如：group  BUSINESS_OBJECT_DATA.group
     * 如：BUSINESS_OBJECT_DATA
     */
    private ValuePathType valuePath;


    /**
     * 属性path
     * 如：startDate
     * 如：group.name  (group 是指定的某个属性名)
     * 如：value  默认值 不需要配置
     */
    private String propertyPath;

    /**
     * 是否永远可用 还是节点完成后不可用
     */
    private boolean visible;
}
