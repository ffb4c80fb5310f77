/*
 * Checks callback service registrations without making a remote call and without keeping any
 * state.
 */
package fan.aiflow.client.open.api.impl;

import fan.aiflow.client.open.api.FlowCallbackServiceApi;
import fan.aiflow.client.open.bean.context.FlowCallbackApiContext;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 动态注册回调API
 *
 */
public class FlowCallbackServiceApiImpl implements FlowCallbackServiceApi {
    private static final Logger log = LoggerFactory.getLogger(FlowCallbackServiceApiImpl.class);

    @Override
    public boolean register(Map<String, FlowCallbackApiContext> contextMap) {
        // A null or empty map returns false at once, since MapUtils.isEmpty treats both as empty.
        if (MapUtils.isEmpty(contextMap)) {
            return false;
        }

        String callbackApiRegisterUrl = null;
        if (StringUtils.isEmpty(callbackApiRegisterUrl)) {
            return false;
        }

        return true;
    }
}
