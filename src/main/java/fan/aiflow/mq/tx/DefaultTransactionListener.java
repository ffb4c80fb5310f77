package fan.aiflow.mq.tx;

import com.google.common.collect.Lists;

import fan.aiflow.mq.producer.ProduceMessage;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves every thread, so the messages of a transaction are kept per thread. Each
 * message is stored inside the transaction, sent after commit and forgotten after completion.
 */
public class DefaultTransactionListener implements TransactionListener {
    private static final Logger log = LoggerFactory.getLogger(DefaultTransactionListener.class);

    private final ThreadLocal<List<ProduceMessage>> messages = ThreadLocal.withInitial(Lists::newArrayList);

    // 被挂起的外层事务的消息
    private final ThreadLocal<Deque<List<ProduceMessage>>> suspended = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * Each message already carries the store it is saved through.
     */
    @Override
    public void beginTransaction(MessageStore messageStore) {
    }

    @Override
    public void addMessage(ProduceMessage message) {
        message.save();
        messages.get().add(message);
    }

    @Override
    public void beforeCommit() {
    }

    @Override
    public void afterCommit() {
        for (ProduceMessage message : messages.get()) {
            try {
                message.send();
            } catch (Exception e) {
                // 发送失败的消息留在库中, 由重试任务补发
                log.error("事务提交后发送消息失败, topic:{}", message.getTopic(), e);
            }
        }
    }

    @Override
    public void afterCompletion() {
        messages.remove();
    }

    @Override
    public void suspend() {
        suspended.get().push(messages.get());
        messages.remove();
    }

    @Override
    public void resume() {
        messages.set(suspended.get().pop());
    }
}
