/*
 * Contract for a consumer: it takes each message and exposes the topic, group, tags and limits it
 * subscribes with.
 */
package fan.aiflow.mq.consume;

import fan.aiflow.mq.message.Message;

import java.util.Set;

public interface MessageListener {

  void onMessage(Message message);

  String getTopic();

  int getThreadCount();

  String getConsumerGroup();

  int getMaxCachedMessageCount();

  Set<String> getTags();

}
