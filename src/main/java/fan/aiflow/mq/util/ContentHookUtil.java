/*
 * Moves context between hooks and a JSON string. buildContentMap gathers each hook's key-value
 * pairs into one map, writeContent parses a JSON object and hands it to every hook, and clear
 * tells the hooks to drop their context. Each method catches any Throwable and only logs it.
 */
package fan.aiflow.mq.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Maps;

import fan.aiflow.mq.content.ContentHook;
import fan.aiflow.mq.json.JsonUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentHookUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentHookUtil.class);


    public static Map<String, String> buildContentMap(List<ContentHook> contentHooks) {
        Map<String, String> contentMap = Maps.newHashMap();
        try {
            // Hooks are read in list order, and the first value for a key wins. For example, hook
            // A {traceId: 1} followed by hook B {traceId: 2, user: x} gives {traceId: 1, user: x},
            // and B's traceId is logged.
            Safes.of(contentHooks).forEach(contentHook ->
                    Safes.of(contentHook.getContent()).forEach((key, value) -> {
                        if (contentMap.containsKey(key)) {
                            LOGGER.error("{} 返回的上下文的key:{} value:{} 存在重复，跳过传递", contentHook.getClass().getName(), key, value);
                        } else {
                            contentMap.put(key, value);
                        }
                    })
            );
        } catch (Throwable e) {
            LOGGER.error("构建上下文失败", e);
        }
        return contentMap;
    }


    public static void writeContent(List<ContentHook> contentHooks, String content) {
        try {
            if (StringUtils.isBlank(content) || CollectionUtils.isEmpty(contentHooks)) {
                return;
            }
            Map<String, String> contentMap = JsonUtil.of(content, new TypeReference<Map<String, String>>() {
            });
            // Blank content, no hooks, or an empty parsed object all return without touching any
            // hook. Every hook receives the same map instance.
            if (MapUtils.isEmpty(contentMap)) {
                return;
            }
            Safes.of(contentHooks).forEach(contentHook ->
                    contentHook.writeContent(contentMap)
            );
        } catch (Throwable e) {
            LOGGER.error("会写上下文失败", e);
        }
    }


    public static void clear(List<ContentHook> contentHooks, String content) {
        try {
            if (StringUtils.isBlank(content) || CollectionUtils.isEmpty(contentHooks)) {
                return;
            }
            Map<String, String> contentMap = JsonUtil.of(content, new TypeReference<Map<String, String>>() {
            });
            // The parsed map only gates the call: hooks are cleared only when the content holds at
            // least one entry, and clearContent takes no arguments.
            if (MapUtils.isEmpty(contentMap)) {
                return;
            }
            Safes.of(contentHooks).forEach(contentHook ->
                    contentHook.clearContent()
            );
        } catch (Throwable e) {
            LOGGER.error("清除上下文失败", e);
        }
    }
}
