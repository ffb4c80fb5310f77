/*
 * Shared string keys for message attributes, the original topic and id, and the dead-letter topic.
 */
package fan.aiflow.mq.constant;

public interface MQConstants {

    String ATTR_DURABLE = "__attr_durable__";

    String ATTR_CONTENT = "__attr_content__";

    String ORIG_TOPIC = "origTopic";

    String ORIG_MSG_ID = "origMsgId";

    String DEAD_TOPIC = "com_micun_comon_mq_dead_msg_notify_topic";

}
