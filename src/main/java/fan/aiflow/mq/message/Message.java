/*
 * Holds one message as it moves through this package: topic, id, timestamp, string attributes and
 * properties, tags, delay, durability and send attempt count. Lombok @Data generates the
 * accessors, equals, hashCode and toString. MessageBuilder collects values through chained calls,
 * and build checks the topic before copying those values into a new Message.
 */
package fan.aiflow.mq.message;

import fan.aiflow.mq.util.FAssert;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Data;

/**
 * 消息实体
 **/
@Data
public class Message implements Serializable {
	private static final long serialVersionUID = 2011440990941069367L;

	private String messageId;

	private String topic;

	private Date timestamp;

	private Map<String, String> attrs;

	private int delayMills;

	// 消息发送profile
	private String profile;
	// 消息tag
	private Set<String> tags;

	/**
	 * MessageBuilder never sets this, so built messages keep false.
	 */
	private boolean storeAtFailed;

	private Map<String, String> propertyMap;

	/**
	 * Defaults to true here and in the builder, matching the default MessageAdaptor uses when a
	 * received message has no durability property.
	 */
	private boolean durable = true;

	private int sendTryCount;

	// 追加属性
	public void addProperty(String key, String value) {
		// Created on first use, so a message without properties keeps propertyMap null.
		if (propertyMap == null) {
			propertyMap = new HashMap<>();
		}
		propertyMap.put(key, value);
	}

	public static final class MessageBuilder {
		private String messageId;
		/**
		 * Defaults to the moment the builder was created, not the moment build runs.
		 */
		private Date timestamp = new Date();
		/**
		 * Never null, so withAttrs and withAttr merge into it. Passing null to withAttrs throws
		 * NullPointerException from putAll.
		 */
		private Map<String, String> attrs = new HashMap<>();
		private int delayMills;
		private String topic;
		private String profile;
		private Set<String> tags;
		private Map<String, String> propertyMap;
		private boolean durable = true;
		private int sendTryCount;

		private MessageBuilder() {
		}

		public static MessageBuilder create() {
			return new MessageBuilder();
		}

		public MessageBuilder withTopic(String val) {
			topic = val;
			return this;
		}

		public MessageBuilder withMessageId(String val) {
			messageId = val;
			return this;
		}

		public MessageBuilder withTimestamp(Date val) {
			timestamp = val;
			return this;
		}

		public MessageBuilder withDelayMills(int val) {
			delayMills = val;
			return this;
		}

		public MessageBuilder withAttrs(Map<String, String> val) {
			attrs.putAll(val);
			return this;
		}

		public MessageBuilder withAttr(String key, String val) {
			attrs.put(key, val);
			return this;
		}

		public MessageBuilder withProfile(String profile) {
			this.profile = profile;
			return this;
		}

		public MessageBuilder addTag(String tag) {
			if (tags == null) {
				tags = new HashSet<>();
			}
			tags.add(tag);
			return this;
		}

		public MessageBuilder addProperty(String key, String value) {
			if (propertyMap == null) {
				propertyMap = new HashMap<>();
			}
			propertyMap.put(key, value);
			return this;
		}

		public MessageBuilder withDurable(boolean durable) {
			this.durable = durable;
			return this;
		}

		public MessageBuilder withSendTryCount(int sendTryCount) {
			this.sendTryCount = sendTryCount;
			return this;
		}

		public Message build() {
			// The topic must be non-blank and at most 60 characters, so a 61-character topic fails
			// the second check.
			FAssert.notBlank(topic, "topic\u4e0d\u80fd\u4e3a\u7a7a");
			FAssert.isTrue(topic.length() <= 60, "topic\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc760");
			Message message = new Message();
			message.setTopic(topic);
			message.setMessageId(messageId);
			message.setTimestamp(timestamp);
			// The builder's maps and tag set are assigned, not copied, so using the builder after
			// build changes collections the built message also sees.
			message.setAttrs(attrs);
			message.setDelayMills(delayMills);
			message.setProfile(profile);
			message.setTags(tags);
			message.setPropertyMap(propertyMap);
			message.setDurable(durable);
			message.setSendTryCount(sendTryCount);
			return message;
		}
	}

}
