/*
 * Declares one operation that registers a client under a group name.
 */
package fan.aiflow.mq.group;

/**
 * 客户端 组注册
 **/
public interface GroupRegister {
	void register(String groupName);
}
