/*
 * Registers a listener in three steps: record its topic, record its consumer group, then wrap it
 * with the content hooks and hand the wrapper to the physical listener. Every wrapper this
 * instance creates shares the same hook list.
 */
package fan.aiflow.mq.consume.impl;

import fan.aiflow.mq.consume.MessageListener;
import fan.aiflow.mq.consume.MessageListenerRegister;
import fan.aiflow.mq.consume.PhysicalMessageListener;
import fan.aiflow.mq.content.ContentHook;
import fan.aiflow.mq.group.GroupRegister;
import fan.aiflow.mq.topic.TopicRegister;

import java.util.List;

public class DefaultMessageListenerRegister implements MessageListenerRegister {

  private final PhysicalMessageListener physicalMessageListener;

  private final GroupRegister groupRegister;

  private final TopicRegister topicRegister;

  private final List<ContentHook> contentHooks;

  public DefaultMessageListenerRegister(
      PhysicalMessageListener physicalMessageListener,
      TopicRegister topicRegister, GroupRegister groupRegister,
      List<ContentHook> contentHooks) {
    this.physicalMessageListener = physicalMessageListener;
    this.topicRegister = topicRegister;
    this.groupRegister = groupRegister;
    this.contentHooks = contentHooks;
  }

  @Override
  public void registerMessageListener(MessageListener messageListener) {
    // Topic and group are registered before the physical listener sees anything. If either call
    // throws, the listener is never handed over.
    topicRegister.register(messageListener.getTopic());
    groupRegister.register(messageListener.getConsumerGroup());
    registerListener(messageListener);
  }

  private void registerListener(MessageListener messageListener) {
    // Listeners registered here reach the physical layer only in wrapped form. Their messages
    // therefore pass through the wrapper's logging and content hooks before reaching the original
    // listener.
    MessageListenerWrapper messageListenerWrapper = new MessageListenerWrapper(messageListener, contentHooks);
    physicalMessageListener.registerMessageListener(messageListenerWrapper);
  }

}
