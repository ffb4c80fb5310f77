/*
 * Fixes the consumption flow for listeners: filter by tags, then preHandler, handler and
 * onSuccess. onError runs on any throwable, and postHandler always runs last. P carries what
 * preHandler prepares, and T is the handler's result.
 */
package fan.aiflow.mq.consume.impl;

import fan.aiflow.mq.consume.MessageListener;
import fan.aiflow.mq.json.JsonUtil;
import fan.aiflow.mq.message.Message;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MessageListenerTemplate<P, T> implements MessageListener {

  private final static Logger log = LoggerFactory.getLogger(MessageListenerTemplate.class);

  @Override
  public final void onMessage(Message message) {
    if (!matchTags(message)) {
      log.info("消息跳过执行，topic:{} messageId:{} messageTags:{} listenerTags:{} attr:{}",
          message.getTopic(), message.getMessageId(), message.getTags(), getTags(), JsonUtil.toJson(message.getAttrs()));
      return;
    }
    // Both start as null so onError and postHandler still get a value when an earlier step threw.
    // For example, p stays null when preHandler failed.
    P p = null;
    T t = null;
    try {
      p = preHandler(message);
      t = handler(p, message);
      onSuccess(p, message, t);
    } catch (Throwable e) {
      log.error("消息消费异常，message:{}", JsonUtil.toJson(message), e);
      onError(p, message, e);
    } finally {
      postHandler(p, message, t);
    }
  }

  protected P preHandler(Message message) {
    return null;
  }

  protected abstract T handler(P p, Message message);

  protected void postHandler(P p, Message message, T t) {

  }

  protected void onSuccess(P p, Message message, T t) {

  }

  /**
   * By default this rethrows wrapped, so a failure leaves onMessage and reaches the caller after
   * postHandler has run.
   */
  protected void onError(P p, Message message, Throwable e) {
    throw new RuntimeException(e);
  }

  protected boolean matchTags(Message message) {
    // Empty or null listener tags accept every message. Otherwise each message tag must be among
    // the listener's tags: a listener with {A,B} accepts {A} but skips {A,C}.
    if (!CollectionUtils.isEmpty(getTags()) && !getTags().containsAll(message.getTags())) {
      return false;
    }
    return true;
  }

}
