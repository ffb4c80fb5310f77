/*
 * Checks the topic rules enforced by MessageBuilder.build. A blank topic (a single space) throws
 * IllegalArgumentException, and so does a 61-character topic. A 60-character topic, the longest
 * accepted, builds and keeps its full length.
 */
package fan.aiflow.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.base.Strings;

import fan.aiflow.mq.message.Message;

import org.junit.jupiter.api.Test;

class MessageTest {

    @Test
    void builderRefusesBlankAndOverlongTopics() {
        assertThrows(IllegalArgumentException.class, () -> Message.MessageBuilder.create().withTopic(" ").build());
        assertThrows(IllegalArgumentException.class,
                () -> Message.MessageBuilder.create().withTopic(Strings.repeat("t", 61)).build());
        assertEquals(60, Message.MessageBuilder.create().withTopic(Strings.repeat("t", 60)).build().getTopic().length());
    }
}
