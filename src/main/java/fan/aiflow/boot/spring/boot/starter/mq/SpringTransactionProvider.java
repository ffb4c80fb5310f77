/*
 * Connects the message library's transaction hooks to Spring's per-thread synchronization.
 * isInTransaction tells whether a real transaction is running. setTransactionListener then
 * attaches a synchronization that forwards Spring's callbacks to the listener. messageStore
 * returns the one store built over the app's DataSource. registerSynchronization works only while
 * synchronization is active, which is what isInTransaction checks.
 */
package fan.aiflow.boot.spring.boot.starter.mq;

import fan.aiflow.mq.tx.MessageStore;
import fan.aiflow.mq.tx.SqlStatementProvider;
import fan.aiflow.mq.tx.TransactionListener;
import fan.aiflow.mq.tx.TransactionProvider;

import javax.sql.DataSource;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Follows Spring's transaction on the current thread and stores messages in the app's DataSource.
 */
public class SpringTransactionProvider implements TransactionProvider {

    private final MessageStore messageStore;

    public SpringTransactionProvider(DataSource dataSource, SqlStatementProvider sqlStatementProvider) {
        this.messageStore = new DefaultMessageStore(dataSource, sqlStatementProvider);
    }

    @Override
    public boolean isInTransaction() {
        // Synchronization can be active without a real transaction, as in a SUPPORTS scope, and
        // then there is no commit to wait for.
        return TransactionSynchronizationManager.isSynchronizationActive()
                && TransactionSynchronizationManager.isActualTransactionActive();
    }

    /**
     * MessageTracker hands the listener over for every message; it is registered once per
     * transaction.
     */
    @Override
    public void setTransactionListener(TransactionListener transactionListener) {
        // Spring drops its synchronizations when a transaction completes, so this check only stops
        // a second registration within one transaction; later messages there rely on the listener
        // registered first.
        if (TransactionSynchronizationManager.getSynchronizations().stream()
                .noneMatch(ListenerSynchronization.class::isInstance)) {
            TransactionSynchronizationManager.registerSynchronization(new ListenerSynchronization(transactionListener));
        }
    }

    @Override
    public MessageStore messageStore() {
        return messageStore;
    }

    private static class ListenerSynchronization implements TransactionSynchronization {

        private final TransactionListener listener;

        ListenerSynchronization(TransactionListener listener) {
            this.listener = listener;
        }

        /**
         * Spring calls suspend and resume around an inner REQUIRES_NEW transaction, so the
         * listener can set aside the outer transaction's state and restore it.
         */
        @Override
        public void suspend() {
            listener.suspend();
        }

        @Override
        public void resume() {
            listener.resume();
        }

        @Override
        public void beforeCommit(boolean readOnly) {
            listener.beforeCommit();
        }

        @Override
        public void afterCommit() {
            listener.afterCommit();
        }

        /**
         * Runs after both commit and rollback; the status is not passed on.
         */
        @Override
        public void afterCompletion(int status) {
            listener.afterCompletion();
        }
    }
}
