/*
 * Single-method contract that sends one ProduceMessage.
 */
package fan.aiflow.mq.sender;

import fan.aiflow.mq.producer.ProduceMessage;

public interface MessageSender {
    void send(ProduceMessage message);
}
