/*
 * Contract for one outgoing message's send lifecycle: sending, handling errors and final failure,
 * marking completion, and persisting through an attached store.
 */
package fan.aiflow.mq.producer;

import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.tx.MessageStore;

public interface ProduceMessage {

    String getTopic();

    void send();

    void error(Exception e);

    void failed();

    void finish();

    Message getBase();

    long getSequence();

    void setStore(MessageStore messageStore);

    void save();
}
