/*
 * Serializable callback result listing the operation button configurations for a flow. Each list
 * entry is a nested FlowOperateConfigResp bean, and Lombok @Data generates accessors, equals,
 * hashCode and toString on both classes.
 */
package fan.aiflow.client.open.bean.resp;

import fan.aiflow.client.open.bean.inner.callback.CallbackParamConfig;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * callback 返回结实体
 *
 */
@Data
public class FlowOperateConfigCallbackResp implements Serializable {

    private static final long serialVersionUID = -1051107593567948333L;

    /**
     * 流程 按钮配置
     */
    private List<FlowOperateConfigResp> flowOperateConfigs;

    /**
     * Static nested class, so entries can be created without an outer instance. Its fields stay
     * null until set, and because disabled is a Boolean object, an unset value is distinct from
     * false.
     */
    @Data
    public static class FlowOperateConfigResp implements Serializable {
        private static final long serialVersionUID = 2449366682431754748L;

        /**
         * 流程操作类型
         */
        private String operateType;

        /**
         * 操作按钮名字展示，比如'提交'|'取消'|'通过'
         */
        private String operateName = null;

        /**
         * 表单配置，operateType类型为提交用到formCode
         */
        private String formCode;

        /**
         * 表单版本，operateType类型为提交用到
         */
        private Integer formVersion;

        /**
         * 条件表达式变量，比如：(num>1)
         */
        private String caseKey;

        /**
         * 是否只读不可点
         */
        private Boolean disabled;

        /**
         * 点击提交时调用的回调函数名字
         */
        private String commitCheckCallBack;

        /**
         * 回调参数
         */
        private CallbackParamConfig commitCheckCallBackParam;
    }
}
