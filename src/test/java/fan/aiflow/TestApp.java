/*
 * Spring Boot app for the integration tests. It supplies beans for credentials and server
 * addresses, a leave service exposed as an AService, and consumers that push each received message
 * into a blocking queue for tests to poll. Consumer topics and groups come from test.topic and
 * test.group, which TestAppContext sets from RUN.
 */
package fan.aiflow;

import fan.aiflow.boot.spring.boot.starter.anotation.EnableAFlow;
import fan.aiflow.client.open.anotation.AField;
import fan.aiflow.client.open.anotation.AService;
import fan.aiflow.client.open.bean.Credential;
import fan.aiflow.client.open.bean.entity.AEntity;
import fan.aiflow.client.open.bean.FlowServerConfig;
import fan.aiflow.mq.annotation.MQConsumer;
import fan.aiflow.mq.message.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import lombok.Data;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * The app the Spring tests start: the starter against the local services, PostgreSQL as DataSource.
 */
@SpringBootApplication
@EnableAFlow(app = "aflowtest", appName = "AFlow test")
public class TestApp {

    /**
     * Topic and group names unique to this run, since a new group reads a topic from its start.
     */
    public static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    @Bean
    public Credential credential() {
        // Enterprise code E100, together with the app name aflowtest from EnableAFlow, makes up
        // the invoke topic and tag that AServiceTest checks.
        return new Credential("E100", "demo-app", "demo-secret", "beta");
    }

    @Bean
    public FlowServerConfig flowServerConfig() {
        // Only the beta address is set, which matches the beta environment in credential;
        // AServiceTest reads the registered services from this same host and port.
        return new FlowServerConfig("", "", "http://127.0.0.1:18080");
    }

    @Bean
    public Consumers consumers() {
        return new Consumers();
    }

    @Bean
    public LeaveService leaveService() {
        return new LeaveService();
    }

    @Data
    public static class Leave implements AEntity {
        @AField(doc = "applicant", required = true)
        private String user;
        private int days;
    }

    public static class LeaveService {
        /**
         * Returns twice the days, so 3 days give 6, which AServiceTest finds under singleResult in
         * the ack. The user boom throws instead, which produces a failure ack.
         */
        @AService(name = "approve", description = "approves a leave")
        public int approve(Leave leave) {
            if ("boom".equals(leave.getUser())) {
                // The business key comes from the invoke message, and AServiceTest looks for it in
                // the error stack of the ack.
                throw new IllegalStateException("boom for " + leave.get_business_key());
            }
            return leave.getDays() * 2;
        }
    }

    public static class Consumers {
        /**
         * Unbounded queues, filled on consumer threads and polled with a timeout by tests.
         */
        public final BlockingQueue<Message> acks = new LinkedBlockingQueue<>();
        public final BlockingQueue<Message> both = new LinkedBlockingQueue<>();
        public final BlockingQueue<Message> tagged = new LinkedBlockingQueue<>();
        public final BlockingQueue<Message> delayed = new LinkedBlockingQueue<>();
        public final BlockingQueue<Message> durable = new LinkedBlockingQueue<>();

        /**
         * The ack topic has a fixed name, so only the group varies by run.
         */
        @MQConsumer(topics = "aflow_service_task_ack", group = "${test.group}")
        public void onAck(Message message) {
            acks.add(message);
        }

        /**
         * One method subscribed to two topics given as a comma-separated list, e.g. t<RUN>_a and
         * t<RUN>_b.
         */
        @MQConsumer(topics = "${test.topic}_a,${test.topic}_b", group = "${test.group}")
        public void onBoth(Message message) {
            both.add(message);
        }

        /**
         * Only messages carrying the tag wanted or also are meant to reach this consumer.
         */
        @MQConsumer(topics = "${test.topic}_tag", group = "${test.group}", tags = {"wanted", "also"})
        public void onTagged(Message message) {
            tagged.add(message);
        }

        @MQConsumer(topics = "${test.topic}_delay", group = "${test.group}")
        public void onDelayed(Message message) {
            delayed.add(message);
        }

        @MQConsumer(topics = "${test.topic}_tx", group = "${test.group}")
        public void onDurable(Message message) {
            durable.add(message);
        }
    }
}
