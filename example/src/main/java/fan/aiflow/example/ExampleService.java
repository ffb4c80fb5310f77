/*
 * Gives the flow engine one leave-approval method and listens on one topic. Both are plain methods
 * of a Spring component, picked up through their annotations, and Leave is the entity that approve
 * receives.
 */
package fan.aiflow.example;

import fan.aiflow.client.open.anotation.AField;
import fan.aiflow.client.open.anotation.AService;
import fan.aiflow.client.open.bean.entity.AEntity;
import fan.aiflow.mq.annotation.MQConsumer;
import fan.aiflow.mq.message.Message;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class ExampleService {

    /**
     * days is an int, so a leave with no days set reads as 0 and is approved.
     */
    @Data
    public static class Leave implements AEntity {
        @AField(doc = "请假人", required = true)
        private String user;
        @AField(doc = "天数")
        private int days;
    }

    /**
     * Called by the flow engine; the engine gets the return value in its ack.
     */
    @AService(name = "approveLeave", description = "审批请假")
    public boolean approve(Leave leave) {
        log.info("approve {} for flow order {}", leave, leave.get_flow_order_id());
        // Five days or fewer is approved: 5 gives true, 6 gives false.
        return leave.getDays() <= 5;
    }

    @MQConsumer(topics = "example_greeting", group = "example")
    public void onGreeting(Message message) {
        log.info("greeting on {}: {}", message.getTopic(), message.getAttrs());
    }
}
