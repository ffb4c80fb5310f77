/*
 * Single-method contract for registering a topic by name.
 */
package fan.aiflow.mq.topic;

public interface TopicRegister {
    void register(String topic);
}
