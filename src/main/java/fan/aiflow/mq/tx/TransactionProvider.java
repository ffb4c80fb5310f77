/*
 * Says whether a transaction is open, takes a listener, and supplies the store.
 */
package fan.aiflow.mq.tx;

public interface TransactionProvider {
    boolean isInTransaction();

    void setTransactionListener(TransactionListener transactionListener);

    MessageStore messageStore();

}
