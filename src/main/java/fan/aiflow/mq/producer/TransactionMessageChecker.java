/*
 * Answers the broker's back-check for transactional half messages whose commit or rollback it has
 * not received.
 */
package fan.aiflow.mq.producer;

import fan.aiflow.mq.json.JsonUtil;

import org.apache.rocketmq.client.apis.message.MessageView;
import org.apache.rocketmq.client.apis.producer.TransactionChecker;
import org.apache.rocketmq.client.apis.producer.TransactionResolution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 事务消息二次确认
 * 事务消息发送后，MQ收不到Producer针对该消息的二次确认，就会发起消息回查。checker接口就是用于该场景响应回查操作。
 * 当前实现只记录日志，始终返回TransactionResolution.UNKNOWN
 */
public class TransactionMessageChecker implements TransactionChecker {

    private static final Logger log = LoggerFactory.getLogger(TransactionMessageChecker.class);

    @Override
    public TransactionResolution check(MessageView messageView) {
        log.info("事务消息回调checker事务是否提交，message:{}", JsonUtil.toJson(messageView));
        // UNKNOWN leaves the transaction undecided, so the broker may check the same message again
        // later instead of committing or rolling it back.
        return TransactionResolution.UNKNOWN;
    }
}
