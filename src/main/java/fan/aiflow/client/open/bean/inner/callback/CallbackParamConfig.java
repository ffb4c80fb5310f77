/*
 * Holds the configuration for building callback parameters: a list of field configs, each naming a
 * parameter and pairing it with a ValueConfig that holds its value settings.
 */
package fan.aiflow.client.open.bean.inner.callback;

import fan.aiflow.client.open.bean.inner.SelectedField;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CallbackParamConfig implements Serializable {


    private static final long serialVersionUID = 1191591337072570724L;

    /**
     * Has no default, so it stays null until it is set.
     */
    private List<FieldConfig> fieldConfigs;

    /**
     * 回调参数字段配置
     */
    @Data
    public static class FieldConfig implements Serializable {

        private static final long serialVersionUID = -7075960505718811575L;

        /**
         * 字段名
         */
        private String filedName;

        /**
         * 字段值配置
         */
        private ValueConfig valueConfig;

    }

    /**
     * The fixed value, context variable and selected field are separate fields, so nothing here
     * stops several of them being set at once.
     */
    @Data
    public static class ValueConfig implements Serializable {

        private static final long serialVersionUID = -1446827258844841077L;

        /**
         * This is a plain string rather than a ValueSourceType, so any text can be stored here.
         */
        private String sourceType;

        /**
         * 固定值
         */
        private String fixedValue;

        /**
         * 环境变量
         */
        private String contextVar;

        /**
         * 表单字段的值
         */
        private SelectedField selectedField;
    }
}
