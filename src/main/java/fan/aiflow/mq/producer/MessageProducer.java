/*
 * Contract for publishing a message, either right away or after a delay given in milliseconds.
 */
package fan.aiflow.mq.producer;

import fan.aiflow.mq.message.Message;

public interface MessageProducer {


    void send(Message message);

    void send(Message message, int delayMills);

}
