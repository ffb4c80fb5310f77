/*
 * Persistence contract for produced messages: insert, finish, transaction bracketing, and loading
 * failed messages keyed by a long.
 */
package fan.aiflow.mq.tx;

import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.producer.ProduceMessage;

import java.util.Map;

public interface MessageStore {
    long insertNew(ProduceMessage message);

    void finish(ProduceMessage message);

    void beginTransaction();

    void endTransaction();

    Map<Long,Message> loadFailedMessages();
}
