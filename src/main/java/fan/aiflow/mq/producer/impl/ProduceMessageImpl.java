/*
 * Tracks one outgoing message through its send attempts with an atomic state and an attempt
 * counter. send moves the state from INIT to QUEUED and hands this object to the sender. error
 * either resets and resends while attempts remain or falls through to failed, which can persist
 * the message via the store. finish marks completion and lets the store record it. The store is
 * optional, and sequence is only assigned by save.
 */
package fan.aiflow.mq.producer.impl;

import fan.aiflow.mq.json.JsonUtil;
import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.producer.ProduceMessage;
import fan.aiflow.mq.sender.MessageSender;
import fan.aiflow.mq.tx.MessageStore;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProduceMessageImpl implements ProduceMessage {
    private static final Logger log = LoggerFactory.getLogger(ProduceMessageImpl.class);
    private static final int INIT = 0;
    private static final int QUEUED = 1;
    private static final int FINISH = 100;
    private static final int ERROR = -1;

    private final Message base;   // 消息体
    private long sequence;  // 消息序列号
    /**
     * Total attempts allowed, the first send included.
     */
    private int sendTryCount;  // 重试次数


    private final AtomicInteger state = new AtomicInteger(INIT);  // 消息状态
    private final AtomicInteger tries = new AtomicInteger(0);  // 已经尝试的次数

    private MessageStore store; //提供消息存储、更新功能

    private MessageSender sender;


    public ProduceMessageImpl(Message base, MessageSender sender) {
        this.base = base;
        this.sender = sender;
    }

    /**
     * 生产者发送消息到topic
     *
     * @return topic
     */
    @Override
    public String getTopic() {
        return base.getTopic();
    }

    @Override
    public void send() {
        doSend();
    }

    private void doSend() {
        // The compare-and-set makes a second send on the same instance throw unless the state was
        // put back to INIT first, as resend does; after error or finish a direct send also throws.
        if (state.compareAndSet(INIT, QUEUED)) {
            // The attempt is counted before handing off, so error sees it included.
            tries.incrementAndGet();
            sender.send(this);
            // Logged once sender.send returns without throwing.
            log.info("消息发送成功 ,message:{}", JsonUtil.toJson(this.base));
        } else {
            throw new IllegalStateException("同一条消息不能被入队两次.");
        }
    }

    private void resend() {
        state.set(INIT);
        doSend();
    }

    @Override
    public void error(Exception e) {
        state.set(ERROR);
        // Example with sendTryCount 3: errors after attempts 1 and 2 resend, the error after
        // attempt 3 calls failed; with sendTryCount 0 the first error goes straight to failed.
        if (tries.get() < sendTryCount) {
            log.info("发送失败, 重新发送. tryCount: {} {}", tries.get(), JsonUtil.toJson(this.base));
            resend();
        } else {
            failed();
        }
    }

    @Override
    public void failed() {
        state.set(ERROR);
        log.info("发送失败, 已尝试{}次不再尝试重新发送.入库后等待后续重试:{}", tries.get(), JsonUtil.toJson(this.base));
        // Without a store the failure is only logged; with one, the message is saved only if it is
        // flagged to be stored at failure.
        if (store == null) {
            return;
        }
        if (this.base.isStoreAtFailed()) {
            this.save();
        }
    }

    @Override
    public void finish() {
        state.set(FINISH);
        // Store errors are caught so a send that already succeeded is not turned into an exception
        // for the caller.
        try {
            if (store == null) {
                return;
            }
            // Messages flagged to be stored at failure skip the store update on success.
            if (base.isStoreAtFailed()) {
                return;
            }
            store.finish(this);
        } catch (Exception e) {
            log.error("消息发送成功,但是更新状态失败. {}", e);
        }
    }

    @Override
    public Message getBase() {
        return base;
    }

    @Override
    public long getSequence() {
        return sequence;
    }

    @Override
    public void setStore(MessageStore messageStore) {
        this.store = messageStore;
    }

    @Override
    public void save(){
        // Needs setStore first; the sequence is whatever insertNew returns.
        this.sequence = store.insertNew(this);
    }

    public void setSendTryCount(int sendTryCount) {
        this.sendTryCount = sendTryCount;
    }
}
