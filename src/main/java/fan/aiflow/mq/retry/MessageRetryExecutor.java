/*
 * Periodically resends messages that the store reports as failed, guarded by a named lock so that
 * only an instance that gets the lock runs a pass. The constructor starts a single-thread
 * scheduler that calls failedMessageRetry every 60 seconds after a first 60-second wait. Each
 * loaded message is wrapped in a ProduceMessageImpl that is bound to the store and reports the
 * stored id as its sequence, then sent.
 */
package fan.aiflow.mq.retry;

import fan.aiflow.mq.lock.LockService;
import fan.aiflow.mq.producer.ProduceMessage;
import fan.aiflow.mq.producer.impl.ProduceMessageImpl;
import fan.aiflow.mq.sender.MessageSender;
import fan.aiflow.mq.tx.MessageStore;
import fan.aiflow.mq.tx.TransactionProvider;
import fan.aiflow.mq.util.NamedThreadFactory;
import fan.aiflow.mq.util.Safes;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageRetryExecutor {

    private static final Logger log = LoggerFactory.getLogger(MessageRetryExecutor.class);


    private final MessageStore messageStore;
    private final MessageSender sender;
    private final LockService lockService;
    /**
     * Used as both the initial delay and the period, in milliseconds.
     */
    private final int refreshInterval = 60_000;
    private final String lockKey;

    public MessageRetryExecutor(final TransactionProvider transactionProvider,
                                MessageSender sender, LockService lockService, String applicationName) {
        this.messageStore = transactionProvider.messageStore();
        this.sender = sender;
        this.lockService = lockService;
        // 每个应用对应一个锁
        this.lockKey = String.format("refresh_send_message_task_%s", applicationName);
        // Scheduling starts inside the constructor, so every field must be assigned before this
        // call.
        init();
    }

    private void init() {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("refresh-send-message-task", true));
        executor.scheduleAtFixedRate(this::failedMessageRetry, refreshInterval, refreshInterval, TimeUnit.MILLISECONDS);
    }


    /**
     * 重试失败的消息，获取分布式锁，处理完毕后释放锁
     */
    public void failedMessageRetry() {
        // 获取分布式锁，多实例时只允许一个实例执行消息重试逻辑
        boolean lock = lock();
        // If the lock is not obtained, or acquiring it threw, this pass is skipped and the next
        // run tries again one period later.
        if (!lock) {
            return;
        }
        try {
            // 从消息存储中加载失败消息，创建生产消息并发送
            Safes.of(messageStore.loadFailedMessages()).forEach((id, message) -> {
                // 创建生产消息
                ProduceMessage produceMessage = new ProduceMessageImpl(message, sender) {
                    // The map key from the store becomes the sequence, so store calls made with
                    // this message carry the stored record's id.
                    @Override
                    public long getSequence() {
                        return id;
                    }
                };
                // Attaching the store lets finish and failed reach it; no try count is set, so it
                // stays 0 and the first error goes straight to failed.
                produceMessage.setStore(messageStore);
                produceMessage.send();
            });
        } catch (Exception e) {
            // An exception stops the rest of this pass but is logged rather than thrown, since a
            // throwing task would stop the fixed-rate schedule.
            log.error("refresh send message task error", e);
        } finally {
            // Released in finally so an error mid-pass does not leave the lock held.
            unlock();
        }
    }

    private boolean lock() {
        try {
            // The lock is requested for one minute, the same length as the schedule period.
            return lockService.lock(lockKey, 1, TimeUnit.MINUTES);
        } catch (Exception e) {
            log.error("refresh send message task lock error", e);
            return false;
        }
    }

    private void unlock() {
        try {
            lockService.unlock(lockKey);
        } catch (Exception e) {
            // Unlock errors are only logged.
            log.error("refresh send message task unlock error", e);
        }
    }
}
