/*
 * Converts between this package's Message and RocketMQ client messages in both directions. On
 * send, the attributes become a UTF-8 JSON body, properties are copied, a positive delay becomes
 * an absolute delivery time, the tag set becomes one JSON tag string, and durability is stored as
 * a property. On receive, those steps are reversed. Conversion errors are logged and rethrown as
 * RuntimeException.
 */
package fan.aiflow.mq.message;

import com.fasterxml.jackson.core.type.TypeReference;

import fan.aiflow.mq.json.JsonUtil;
import fan.aiflow.mq.util.Safes;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.rocketmq.client.apis.ClientServiceProvider;
import org.apache.rocketmq.client.apis.message.MessageBuilder;
import org.apache.rocketmq.client.apis.message.MessageView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息适配 rocketmq
 **/
public class MessageAdaptor {
	private static final ClientServiceProvider provider = ClientServiceProvider.loadService();
	private static final Logger logger = LoggerFactory.getLogger(MessageAdaptor.class);
	private static final String DURABLE_ATTR = "__attr_durable__";

	public static org.apache.rocketmq.client.apis.message.Message messageToPushMessage(Message message) {
		try {
			MessageBuilder messageBuilder = provider.newMessageBuilder()
					.setTopic(message.getTopic())
					.setBody(Safes.of(JsonUtil.toJson(message.getAttrs())).getBytes(StandardCharsets.UTF_8));
			Safes.of(message.getPropertyMap()).forEach(messageBuilder::addProperty);
			if (message.getDelayMills() > 0) {
				// The delay becomes an absolute time: a 5000 ms delay at send time T gives
				// delivery at T+5000.
				messageBuilder.setDeliveryTimestamp(System.currentTimeMillis() + message.getDelayMills());
			}

			if (CollectionUtils.isNotEmpty(message.getTags())) {
				// The whole tag set goes into a single tag string as a JSON array, for example
				// ["a","b"], which messageViewToMessage parses back into a set.
				messageBuilder.setTag(JsonUtil.toJson(message.getTags()));
			}
			// Written on every send so the receiving side can restore durable, with the value as
			// the text true or false.
			messageBuilder.addProperty(DURABLE_ATTR, String.valueOf(message.isDurable()));
			return messageBuilder.build();
		} catch (Exception e) {
			logger.error("message convert error,topic:{} messageId:{} messageTags:{} attr:{}",
					message.getTopic(), message.getMessageId(), message.getTags(), JsonUtil.toJson(message.getAttrs()), e);
			throw new RuntimeException(e);
		}
	}

	public static Message messageViewToMessage(MessageView messageView) {
		try {
			Message message = new Message();
			message.setTopic(messageView.getTopic());
			message.setMessageId(messageView.getMessageId().toString());

			if (messageView.getTag().isPresent()) {
				// A tag that is not a JSON array fails inside JsonUtil.of, which logs it and
				// returns null, leaving tags null.
				message.setTags(JsonUtil.of(messageView.getTag().get(), new TypeReference<Set<String>>() {
				}));
			}
			// The body is decoded as UTF-8 and parsed back into the attribute map. Timestamp,
			// delay and profile are not restored, so they stay null, 0 and null.
			message.setAttrs(JsonUtil.of(StandardCharsets.UTF_8.decode(messageView.getBody()).toString(), new TypeReference<Map<String, String>>() {
			}));
			// The whole property map is kept, including the durability entry added on send.
			message.setPropertyMap(messageView.getProperties());

			// 默认持久化
			String durable = messageView.getProperties().getOrDefault(DURABLE_ATTR, "true");
			// A missing entry counts as durable. Any text that BooleanUtils.toBoolean does not
			// read as true gives false.
			message.setDurable(BooleanUtils.toBoolean(durable));
			return message;
		} catch (Exception e) {
			logger.error("message convert error,topic:{} messageId:{} attr:{} tag:{}",
					messageView.getTopic(), messageView.getMessageId().toString(), StandardCharsets.UTF_8.decode(messageView.getBody()),
					messageView.getTag().orElse(""), e);
			throw new RuntimeException(e);
		}

	}
}
