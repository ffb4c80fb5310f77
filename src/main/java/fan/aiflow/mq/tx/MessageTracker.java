/*
 * Attaches the store to a produced message, then either defers the message to the open transaction
 * or saves it immediately.
 */
package fan.aiflow.mq.tx;

import fan.aiflow.mq.producer.ProduceMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageTracker {
    private static final Logger log = LoggerFactory.getLogger(MessageTracker.class);
    private final TransactionProvider transactionProvider;

    private final TransactionListener transactionListener;


    public MessageTracker(TransactionProvider transactionProvider) {
        this.transactionProvider = transactionProvider;
        // One listener instance is created per tracker and handed to the provider on every
        // in-transaction call.
        this.transactionListener = new DefaultTransactionListener();
    }

    public boolean trackInTransaction(ProduceMessage message) {
        MessageStore messageStore = transactionProvider.messageStore();
        message.setStore(messageStore);
        // Inside a transaction, the listener and the store are started, the message is queued, and
        // the method returns true. Otherwise save runs now and false is returned, even when saving
        // failed.
        if (transactionProvider.isInTransaction()) {
            transactionListener.beginTransaction(messageStore);
            transactionProvider.setTransactionListener(transactionListener);
            messageStore.beginTransaction();
            transactionListener.addMessage(message);
            return true;
        } else {
            try {
                message.save();
            } catch (Exception e) {
                //存储消息失败不影响主流程，只标记存储失败
                message.getBase().setStoreAtFailed(true);
            }
        }
        return false;
    }

}
