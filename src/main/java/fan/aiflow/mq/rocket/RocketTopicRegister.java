/*
 * Makes sure a topic and its delay counterpart exist on the managed RocketMQ service. Each new
 * name is looked up with getTopic, and only a Topic.NotFound answer leads to a create call, after
 * which the status is polled until RUNNING. Remote errors are logged, never thrown. The map
 * remembers names already handled, so later register calls make no remote calls.
 */
package fan.aiflow.mq.rocket;

import com.aliyun.rocketmq20220801.Client;
import com.aliyun.rocketmq20220801.models.CreateTopicRequest;
import com.aliyun.rocketmq20220801.models.GetTopicResponse;
import com.aliyun.tea.TeaException;
import com.google.common.collect.Maps;

import fan.aiflow.mq.config.MQConfig;
import fan.aiflow.mq.json.JsonUtil;
import fan.aiflow.mq.topic.TopicRegister;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketTopicRegister extends AbsRocketMqClient implements TopicRegister {
    private static final Logger log = LoggerFactory.getLogger(RocketTopicRegister.class);

    private Map<String, Boolean> topicMap = Maps.newHashMap();

    private MQConfig.RocketMqConfig rocketMqConfig;

    public RocketTopicRegister(MQConfig.RocketMqConfig rocketMqConfig) {
        this.rocketMqConfig = rocketMqConfig;
    }


    @Override
    public void register(String topic) {
        // A name already in topicMap returns at once. A name is stored only after both the plain
        // and the delay topic have gone through checkAndRegister.
        if (topicMap.containsKey(topic)) {
            return;
        }
        checkAndRegister(topic);
        checkAndRegister(getDelayTopic(topic));
        topicMap.put(topic, true);
    }

    private void checkAndRegister(String topic) {
        boolean exist = checkExist(topic);
        if (!exist) {
            createTopic(topic);
            checkCreateSuccess(topic);

        }
    }

    private void createTopic(String topic) {
        Client client = buildClient(rocketMqConfig);
        CreateTopicRequest request = new CreateTopicRequest();
        // The delay topic is created with message type DELAY; any other name is created as NORMAL.
        if (isDelayTopic(topic)) {
            request.setMessageType("DELAY");
        } else {
            request.setMessageType("NORMAL");
        }
        // A failed create is only logged. checkCreateSuccess still runs afterwards and ends either
        // on its own exception or on a RUNNING status.
        try {
            client.createTopic(rocketMqConfig.getNamespace(), topic, request);
        } catch (Exception e) {
            log.error("rocket mq create topic error,topic:{}", topic, e);
        }
    }

    private boolean checkExist(String topic) {
        try {
            getTopic(topic);
            return true;
        } catch (TeaException e) {
            // Only the Topic.NotFound code means the topic is absent. Any other error or exception
            // counts as existing, so no topic is created on an uncertain answer.
            if (Objects.equals(e.getCode(), "Topic.NotFound")) {
                return false;
            }
            //其他错误默认不建topic
            log.error("check rocket topic exist error,topic:{}", topic, e);
            return true;
        } catch (Exception e) {
            log.error("rocket mq check exist error,topic:{}", topic, e);
        }
        //其他错误默认不建topic
        return true;
    }

    private boolean checkCreateSuccess(String topic) {
        try {
            // Polls every 500 ms with no attempt limit. A missing response, body, data or status
            // counts as RUNNING, and any exception ends the loop, so the method returns true in
            // every case.
            while (true) {
                GetTopicResponse response = getTopic(topic);
                String topicStatus = Optional.ofNullable(response)
                        .map(item -> item.getBody())
                        .map(item -> item.getData())
                        .map(item -> item.getStatus())
                        .orElse("RUNNING");
                log.info("正在检测topic的创建状态，只有第一次才会校验，后续启动不会再次校验,topic:{} topicStatus:{}", topic, topicStatus);
                if (Objects.equals(topicStatus, "RUNNING")) {
                    return true;
                }
                Thread.sleep(500);
            }
        } catch (Exception e) {
            log.error("check rocket topic create status error,topic:{}", topic, e);
        }
        return true;
    }

    private GetTopicResponse getTopic(String topic) throws Exception {
        // A new Client is built from the config on every lookup and every create; this class keeps
        // no client between calls.
        Client client = buildClient(rocketMqConfig);
        GetTopicResponse response = client.getTopic(rocketMqConfig.getNamespace(), topic);
        log.info("check rocket topic exist response:{}", JsonUtil.toJson(response));
        return response;
    }
}
