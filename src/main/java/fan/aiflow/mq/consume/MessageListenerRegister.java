/*
 * Entry point through which a listener is subscribed to its topic.
 */
package fan.aiflow.mq.consume;

public interface MessageListenerRegister {

  void registerMessageListener(MessageListener messageListener);

}
