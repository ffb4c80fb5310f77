/*
 * Turns a configured bean method into a listener. Every settings getter reads straight from the
 * context. Each message that passes the template's tag check goes to the bean by reflection.
 */
package fan.aiflow.mq.consume.impl;

import fan.aiflow.mq.consume.BeanConsumerContext;
import fan.aiflow.mq.message.Message;

import java.util.Set;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeanForwardingMessageListener extends MessageListenerTemplate<Void, Void> {

  private final static Logger log = LoggerFactory.getLogger(BeanForwardingMessageListener.class);

  private final BeanConsumerContext consumerContext;

  public BeanForwardingMessageListener(BeanConsumerContext consumerContext) {
    super();
    this.consumerContext = consumerContext;
  }

  @Override
  protected Void handler(Void unused, Message message) {
    try {
      // Looks up a method on the bean by name that accepts the message and invokes it; the stored
      // Method object is used only for its name.
      MethodUtils.invokeMethod(consumerContext.getBean(), consumerContext.getMethod().getName(), message);
    } catch (Throwable e) {
      // Any reflection or target failure is rethrown unchecked, so the template's error path sees
      // it. That path rethrows again by default.
      throw new RuntimeException(e);
    }
    return null;
  }

  @Override
  public String getTopic() {
    return consumerContext.getTopic();
  }

  @Override
  public int getThreadCount() {
    return consumerContext.getThreadCount();
  }

  @Override
  public String getConsumerGroup() {
    return consumerContext.getGroup();
  }

  @Override
  public int getMaxCachedMessageCount() {
    return consumerContext.getMaxCachedMessageCount();
  }

  @Override
  public Set<String> getTags() {
    return consumerContext.getTags();
  }

}
