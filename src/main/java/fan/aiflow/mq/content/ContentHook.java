/*
 * Declares reading, writing and clearing of a string-keyed context map.
 */
package fan.aiflow.mq.content;

import java.util.Map;

/**
 * 上下文存储接口
 **/
public interface ContentHook {
	Map<String, String> getContent();
	void writeContent(Map<String, String> content);
	void clearContent();
}
