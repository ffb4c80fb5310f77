/*
 * Integration tests that send non-durable messages through the producer and read them from
 * TestApp.Consumers queues. Every topic name contains TestApp.RUN, so each run starts on fresh
 * topics. They cover one consumer on two topics, filtering by tag, delayed delivery, and topic
 * registration. For registration, Probe records how the sends of a registered topic and of its
 * delay twin ended.
 */
package fan.aiflow.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Sets;

import fan.aiflow.TestApp;
import fan.aiflow.TestAppContext;
import fan.aiflow.mq.json.JsonUtil;
import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.producer.MessageProducer;
import fan.aiflow.mq.producer.impl.ProduceMessageImpl;
import fan.aiflow.mq.sender.MessageSender;
import fan.aiflow.mq.topic.TopicRegister;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Sends and consumes through the local RocketMQ, registering topics and groups through the
 * management API stand-in.
 */
class MessagingTest extends TestAppContext {

    @Autowired
    MessageProducer producer;
    @Autowired
    TestApp.Consumers consumers;
    @Autowired
    TopicRegister topicRegister;
    @Autowired
    MessageSender sender;

    static Message message(String topic, String body, String... tags) {
        // Non-durable, so the send goes straight to the broker instead of through the message
        // table.
        Message.MessageBuilder builder = Message.MessageBuilder.create().withTopic(topic).withAttr("body", body).withDurable(false);
        for (String tag : tags) {
            builder.addTag(tag);
        }
        return builder.build();
    }

    /**
     * Fails the test with the wait time in its message, rather than returning null, when nothing
     * arrives in time.
     */
    static Message next(BlockingQueue<Message> queue, int seconds) throws InterruptedException {
        Message message = queue.poll(seconds, TimeUnit.SECONDS);
        assertNotNull(message, "no message within " + seconds + " s");
        return message;
    }

    @Test
    void consumerOnTwoTopicsGetsEachWithAttrsTagsAndContext() throws Exception {
        String topic = "t" + TestApp.RUN;
        producer.send(message(topic + "_a", "to-a", "x"));
        producer.send(message(topic + "_b", "to-b"));
        // Arrival order across the two topics is not fixed, so the two messages are told apart by
        // topic suffix.
        List<Message> got = List.of(next(consumers.both, 30), next(consumers.both, 30));
        Message toA = got.stream().filter(m -> m.getTopic().endsWith("_a")).findFirst().orElseThrow();
        Message toB = got.stream().filter(m -> m.getTopic().endsWith("_b")).findFirst().orElseThrow();
        assertEquals("to-a", toA.getAttrs().get("body"));
        assertEquals(Sets.newHashSet("x"), toA.getTags());
        assertEquals("to-b", toB.getAttrs().get("body"));
        // The consumed message carries an __attr_content__ attribute whose JSON holds the
        // enterprise code and environment of the running app, here E100 and beta.
        Map<?, ?> content = JsonUtil.of(toA.getAttrs().get("__attr_content__"), Map.class);
        assertEquals("E100", content.get("A_ENTERPRISE_CODE"));
        assertEquals("beta", content.get("A_ENVIRONMENT"));
    }

    @Test
    void consumerWithTagsSkipsOtherTags() throws Exception {
        String topic = "t" + TestApp.RUN + "_tag";
        // The "other" message goes first and must be filtered out. The consumer's first delivery
        // must be "take", and nothing further may arrive within the next 2 s.
        producer.send(message(topic, "skip", "other"));
        producer.send(message(topic, "take", "wanted"));
        assertEquals("take", next(consumers.tagged, 30).getAttrs().get("body"));
        assertNull(consumers.tagged.poll(2, TimeUnit.SECONDS));
    }

    @Test
    void delayedMessageArrivesOnTheLogicalTopicAfterItsDelay() throws Exception {
        String topic = "t" + TestApp.RUN + "_delay";
        long sent = System.currentTimeMillis();
        // The 3000 ms delay must hold: the message may not arrive sooner, and it arrives under the
        // logical topic name it was sent with.
        producer.send(message(topic, "later"), 3000);
        Message message = next(consumers.delayed, 40);
        assertTrue(System.currentTimeMillis() - sent >= 3000);
        assertEquals(topic, message.getTopic());
        assertEquals("later", message.getAttrs().get("body"));
    }

    /**
     * Records the outcome instead of letting finish and error do their inherited work. The test
     * reads the flags right after send(), so it counts on send calling finish or error before it
     * returns.
     */
    static class Probe extends ProduceMessageImpl {
        boolean finished;
        Exception error;

        Probe(Message message, MessageSender sender) {
            super(message, sender);
        }

        @Override
        public void finish() {
            finished = true;
        }

        @Override
        public void error(Exception e) {
            error = e;
        }
    }

    @Test
    void registeringATopicCreatesItAndItsDelayTwin() {
        String topic = "t" + TestApp.RUN + "_new";
        // Registration must create both the topic and its delay twin; each Probe below sends one
        // message through the matching path.
        topicRegister.register(topic);
        Probe normal = new Probe(message(topic, "x"), sender);
        normal.send();
        Message delayed = message(topic, "y");
        // A delay set on the message itself sends it through the delay twin of the new topic.
        delayed.setDelayMills(1000);
        Probe delay = new Probe(delayed, sender);
        delay.send();
        // On failure the message shows each Probe's recorded exception to tell which send failed.
        assertTrue(normal.finished && delay.finished, "normal: " + normal.error + " delay: " + delay.error);
    }
}
