/*
 * Spring integration tests of durable sending. producer.send writes the message into the
 * aflow_mq_message table, and the row is checked by searching its content for the body; delivery
 * is read from the consumers.durable queue. Each test uses a random UUID as its body, so rows and
 * deliveries left by other tests or runs never match.
 */
package fan.aiflow.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fan.aiflow.TestApp;
import fan.aiflow.TestAppContext;
import fan.aiflow.mq.json.JsonUtil;
import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.producer.MessageProducer;
import fan.aiflow.mq.retry.MessageRetryExecutor;

import java.sql.Timestamp;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Durable messages: stored in the app's PostgreSQL with its transaction, sent after commit, retried from
 * the table.
 */
class DurableMessageTest extends TestAppContext {

    /**
     * Contains TestApp.RUN, so each run sends to a topic of its own.
     */
    static final String TOPIC = "t" + TestApp.RUN + "_tx";

    @Autowired
    MessageProducer producer;
    @Autowired
    TestApp.Consumers consumers;
    @Autowired
    TransactionTemplate transactions;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    MessageRetryExecutor retryExecutor;
    @Autowired
    StringRedisTemplate aflowStringRedisTemplate;

    static Message message(String topic, String body) {
        return Message.MessageBuilder.create().withTopic(topic).withAttr("body", body).build();
    }

    int rows(String body) {
        // Counts the rows whose JSON content contains the body; with a UUID body this is 0 or 1
        // for the current test.
        return jdbc.queryForObject("SELECT COUNT(*) FROM aflow_mq_message WHERE content LIKE ?", Integer.class, "%" + body + "%");
    }

    Message received(int seconds) throws InterruptedException {
        // Waits up to the given seconds and returns null if nothing arrived.
        return consumers.durable.poll(seconds, TimeUnit.SECONDS);
    }

    @Test
    void committedMessageIsSentOnceAndItsRowRemoved() throws Exception {
        String body = UUID.randomUUID().toString();
        // Inside the transaction the row is already visible to the same connection, so the count
        // is 1 before commit.
        transactions.executeWithoutResult(status -> {
            producer.send(message(TOPIC, body));
            assertEquals(1, rows(body));
        });
        assertEquals(body, received(30).getAttrs().get("body"));
        // A second delivery within 2 s would mean the message was sent twice.
        assertNull(received(2));
        assertEquals(0, rows(body));
    }

    @Test
    void rolledBackMessageIsNeitherSentNorKept() throws Exception {
        String body = UUID.randomUUID().toString();
        transactions.executeWithoutResult(status -> {
            producer.send(message(TOPIC, body));
            // Rolling back removes the row, and no message goes out; a 3 s wait is taken as long
            // enough to show that.
            status.setRollbackOnly();
        });
        assertNull(received(3));
        assertEquals(0, rows(body));
    }

    @Test
    void messageThatFailsEveryTryKeepsItsRow() {
        String body = UUID.randomUUID().toString();
        // No transaction here. The send to the _missing topic is expected to fail on each try, and
        // the row must stay behind for the retry task.
        producer.send(message("t" + TestApp.RUN + "_missing", body));
        assertEquals(1, rows(body));
    }

    @Test
    void retryResendsOldRowsWhileHoldingItsLock() throws Exception {
        String body = UUID.randomUUID().toString();
        String lockKey = "refresh_send_message_task_aflowtest";
        // Another value held under the retry task's lock key must stop the task. The one-minute
        // expiry lets the key lapse by itself if the finally block is never reached.
        aflowStringRedisTemplate.opsForValue().set(lockKey, "another-instance", 1, TimeUnit.MINUTES);
        try {
            // Backdates the row by 6 minutes (6 × 60 × 1000 = 360000 ms) so that the retry task
            // treats it as old enough to resend.
            jdbc.update("INSERT INTO aflow_mq_message (content, create_time) VALUES (?, ?)",
                    JsonUtil.toJson(message(TOPIC, body)), new Timestamp(System.currentTimeMillis() - 6 * 60 * 1000L));
            // With the lock held elsewhere, this run must resend nothing, so the row stays.
            retryExecutor.failedMessageRetry();
            assertEquals(1, rows(body));
        } finally {
            aflowStringRedisTemplate.delete(lockKey);
        }

        // Once the lock key is gone, the same call resends the row's message and deletes the row.
        retryExecutor.failedMessageRetry();
        assertEquals(body, received(30).getAttrs().get("body"));
        assertEquals(0, rows(body));
    }
}
