/*
 * Enum with no constants, so values() is empty and no instance can exist.
 */
package fan.aiflow.client.open.bean.inner.callback;

/**
 * 回调参数字段值来源类型
 * @see fan.aiflow.client.open.bean.inner.callback.CallbackParamConfig.ValueConfig#sourceType
 */
public enum ValueSourceType {
    ;
}
