/*
 * Callbacks that collect messages and follow a transaction's phases, including suspend and resume.
 */
package fan.aiflow.mq.tx;

import fan.aiflow.mq.producer.ProduceMessage;

public interface TransactionListener {
    void beginTransaction(MessageStore messageStore);

    void addMessage(ProduceMessage message);

    void beforeCommit();

    void afterCommit();

    void afterCompletion();

    void suspend();

    void resume();
}
