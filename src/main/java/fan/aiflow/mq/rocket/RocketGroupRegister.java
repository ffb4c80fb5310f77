/*
 * Ensures a consumer group exists before use, creating it through the management API when it is
 * missing. register remembers each group name it has handled, so later calls for that name return
 * at once. For a new name it checks existence, creates the group with the configured retry,
 * dead-letter and delivery settings, then polls until the group reports RUNNING. Each lookup and
 * each create builds a fresh management client.
 */
package fan.aiflow.mq.rocket;

import com.aliyun.rocketmq20220801.Client;
import com.aliyun.rocketmq20220801.models.CreateConsumerGroupRequest;
import com.aliyun.rocketmq20220801.models.GetConsumerGroupResponse;
import com.aliyun.tea.TeaException;
import com.google.common.collect.Maps;

import fan.aiflow.mq.config.MQConfig;
import fan.aiflow.mq.group.GroupRegister;
import fan.aiflow.mq.json.JsonUtil;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketGroupRegister extends AbsRocketMqClient implements GroupRegister {

    private static final Logger log = LoggerFactory.getLogger(RocketGroupRegister.class);

    /**
     * Holds only names already handled, always mapped to true; it is a plain HashMap with no
     * locking here.
     */
    private Map<String, Boolean> groupMap = Maps.newHashMap();

    private MQConfig.RocketMqConfig rocketMqConfig;

    public RocketGroupRegister(MQConfig.RocketMqConfig rocketMqConfig) {
        this.rocketMqConfig = rocketMqConfig;
    }

    @Override
    public void register(String consumerGroup) {
        if (groupMap.containsKey(consumerGroup)) {
            return;
        }
        checkAndRegister(consumerGroup);
        // The name is recorded even if creation failed, because create and checkCreateSuccess
        // catch their own errors, so it is not attempted again in this process.
        groupMap.put(consumerGroup, true);
    }

    private void checkAndRegister(String consumerGroup) {
        // Any uncertain lookup counts as existing, so creation happens only on a definite
        // not-found reply.
        boolean exist = checkExist(consumerGroup);
        if (exist) {
            return;
        }
        create(consumerGroup);
        checkCreateSuccess(consumerGroup);
    }

    private void create(String consumerGroup) {
        Client client = buildClient(rocketMqConfig);
        try {
            CreateConsumerGroupRequest.CreateConsumerGroupRequestConsumeRetryPolicy consumeRetryPolicy = new CreateConsumerGroupRequest.CreateConsumerGroupRequestConsumeRetryPolicy()
                    .setRetryPolicy(rocketMqConfig.getRetryPolicy())
                    .setMaxRetryTimes(rocketMqConfig.getConsumerMaxRetryTimes());
            // A dead-letter topic is set only when the configured value has non-blank text.
            if (StringUtils.isNotBlank(rocketMqConfig.getDeadMessageTopic())){
                consumeRetryPolicy.setDeadLetterTargetTopic(rocketMqConfig.getDeadMessageTopic());
            }
            CreateConsumerGroupRequest request = new CreateConsumerGroupRequest()
                    .setDeliveryOrderType(rocketMqConfig.getDeliveryOrderType())
                    .setConsumeRetryPolicy(consumeRetryPolicy);
            // Errors are logged and swallowed; the status poll that follows still runs.
            client.createConsumerGroup(rocketMqConfig.getNamespace(), consumerGroup, request);
        } catch (Exception e) {
            log.error("rocket mq create consumerGroup error,consumerGroup:{}", consumerGroup, e);
        }

    }

    private boolean checkExist(String consumerGroup) {
        try {
            getConsumerGroup(consumerGroup);
            return true;
        } catch (TeaException e) {
            // Only the code ConsumerGroup.NotFound means absent; any other API error or other
            // exception is logged and reported as existing, which skips creation.
            if (Objects.equals(e.getCode(), "ConsumerGroup.NotFound")){
                return false;
            }
            log.error("check rocket consumerGroup error,consumerGroup:{}", consumerGroup, e);
            return true;
        } catch (Exception e) {
            log.error("rocket mq consumerGroup check exist error,consumerGroup:{}", consumerGroup, e);
            return true;
        }
    }

    /**
     * Always returns true; a missing response, body, data or status is treated as RUNNING.
     */
    private boolean checkCreateSuccess(String consumerGroup) {
        try {
            for(;;){
                GetConsumerGroupResponse response = getConsumerGroup(consumerGroup);
                String groupStatus = Optional.ofNullable(response)
                        .map(item -> item.getBody())
                        .map(item -> item.getData())
                        .map(item -> item.getStatus()).orElse("RUNNING");

                log.info("正在检测的消费组创建状态，只有第一次才会校验，后续启动不会再次校验,consumerGroup:{} topicStatus:{}",
                        consumerGroup, groupStatus);
                // Any other status waits 500 ms and polls again, until RUNNING or an exception,
                // including interruption during the sleep, ends the loop.
                if (Objects.equals(groupStatus, "RUNNING")) {
                    return true;
                }
                Thread.sleep(500);
            }
        } catch (Exception e) {
            log.error("check rocket consumerGroup create status error,consumerGroup:{}", consumerGroup, e);
        }
        return true;
    }

    private GetConsumerGroupResponse getConsumerGroup(String consumerGroup) throws Exception {
        // A new client is built from the config on every lookup.
        Client client = buildClient(rocketMqConfig);
        GetConsumerGroupResponse response = client.getConsumerGroup(rocketMqConfig.getNamespace(), consumerGroup);
        log.info("check rocket consumerGroup exist response:{}", JsonUtil.toJson(response));
        return response;
    }

}
