package fan.aiflow.client.open.api;

import fan.aiflow.client.open.bean.context.FlowCallbackApiContext;

import java.util.Map;

/**
 * 注册开发者提供的回调执行服务
 *
 *
 */
public interface FlowCallbackServiceApi {

    /**
     * 动态注册回调执行的服务定义信息
     *
     * @param context
     * @return
     */
    boolean register(Map<String, FlowCallbackApiContext> context);
}
