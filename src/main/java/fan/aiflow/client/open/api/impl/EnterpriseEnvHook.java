/*
 * Supplies entries for a message content hook. Each getContent call builds a new map holding the
 * enterprise code and environment type read from EnableAFlowConfigHolder, and logs it as JSON.
 * writeContent and clearContent do nothing, so incoming content is ignored and no state is kept.
 */
package fan.aiflow.client.open.api.impl;

import com.google.common.collect.Maps;

import fan.aiflow.client.open.constant.AServiceConstants.MessageKey;
import fan.aiflow.client.open.holder.EnableAFlowConfigHolder;
import fan.aiflow.client.open.util.JsonUtil;
import fan.aiflow.mq.content.ContentHook;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterpriseEnvHook implements ContentHook {
    private static final Logger log = LoggerFactory.getLogger(EnterpriseEnvHook.class);

    @Override
    public Map<String, String> getContent() {

        Map<String, String> map = Maps.newHashMap();
        map.put(MessageKey.ENTERPRISE_CODE, EnableAFlowConfigHolder.getEnterpriseCode());
        map.put(MessageKey.ENVIRONMENT,EnableAFlowConfigHolder.getEnvironmentType());

        log.info("追加消息参数:{}", JsonUtil.of(map));
        return map;
    }

    @Override
    public void writeContent(Map<String, String> content) {
    }

    @Override
    public void clearContent() {
    }
}
