/*
 * Wraps a listener with logging, timing and content hooks. For each message it passes the content
 * attribute to the hooks, delegates, then clears the hooks. All settings getters forward unchanged
 * to the wrapped listener.
 */
package fan.aiflow.mq.consume.impl;

import com.google.common.base.Stopwatch;

import fan.aiflow.mq.constant.MQConstants;
import fan.aiflow.mq.consume.MessageListener;
import fan.aiflow.mq.content.ContentHook;
import fan.aiflow.mq.json.JsonUtil;
import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.util.ContentHookUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageListenerWrapper implements MessageListener {

  private final static Logger log = LoggerFactory.getLogger(MessageListenerWrapper.class);

  private final MessageListener messageListener;

  private final List<ContentHook> contentHooks;

  public MessageListenerWrapper(MessageListener messageListener, List<ContentHook> contentHooks) {
    this.messageListener = messageListener;
    this.contentHooks = contentHooks;
  }

  @Override
  public void onMessage(Message message) {
    log.info("收到消息: {}", JsonUtil.toJson(message));
    // Timing starts before the hooks are written, so both logged elapsed times include hook work.
    Stopwatch stopwatch = Stopwatch.createStarted();
    // The content attribute may be absent. Whatever the map returns, null included, goes to the
    // hooks, and the same value is used to clear them.
    String content = message.getAttrs().get(MQConstants.ATTR_CONTENT);
    writeContent(content);
    try {
      messageListener.onMessage(message);
    } catch (Exception e) {
      log.error("消费消息失败，elapsed[{}ms] message: {} ", stopwatch.elapsed(TimeUnit.MILLISECONDS), JsonUtil.toJson(message), e);
      // Rethrown wrapped so the caller sees the failure. The success log below runs only when the
      // delegate returned normally.
      throw new RuntimeException(e);
    } finally {
      // Clearing in finally pairs each write with a clear even when the delegate throws.
      clearContent(content);
    }
    log.info("消费消息成功，elapsed[{}ms] message: {} ", stopwatch.elapsed(TimeUnit.MILLISECONDS), JsonUtil.toJson(message));
  }

  @Override
  public String getTopic() {
    return messageListener.getTopic();
  }

  @Override
  public int getThreadCount() {
    return messageListener.getThreadCount();
  }

  @Override
  public String getConsumerGroup() {
    return messageListener.getConsumerGroup();
  }

  @Override
  public int getMaxCachedMessageCount() {
    return messageListener.getMaxCachedMessageCount();
  }

  @Override
  public Set<String> getTags() {
    return messageListener.getTags();
  }

  private void writeContent(String content) {
    ContentHookUtil.writeContent(contentHooks, content);
  }

  private void clearContent(String content) {
    ContentHookUtil.clear(contentHooks, content);
  }
}
