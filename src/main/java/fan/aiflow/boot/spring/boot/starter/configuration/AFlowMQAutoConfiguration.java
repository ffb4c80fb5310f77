/*
 * Assembles the message-queue stack from the enterprise MQ config carried by FlowClient. The
 * config loader parses that config once, and its RocketMQ section feeds the sender, the physical
 * listener and the topic and group registers. The listener register combines the listener and both
 * registers, and the producer combines the sender, transactions and content hooks. Creating the
 * producer bean also installs it and the listener register on the shared FlowClient. The lock
 * service, and through it the retry executor, exist only when a Redis string template is
 * available. Transactions require a DataSource bean.
 */
package fan.aiflow.boot.spring.boot.starter.configuration;

import fan.aiflow.boot.spring.boot.starter.mq.EnterpriseMQConfigLoader;
import fan.aiflow.boot.spring.boot.starter.mq.MessageConsumerAnnotationBeanPostProcessor;
import fan.aiflow.boot.spring.boot.starter.mq.SpringTransactionProvider;
import fan.aiflow.boot.spring.boot.starter.redis.RedisLock;
import fan.aiflow.client.open.FlowClient;
import fan.aiflow.client.open.api.impl.EnterpriseEnvHook;
import fan.aiflow.client.open.holder.EnableAFlowConfigHolder;
import fan.aiflow.mq.config.MqConfigLoader;
import fan.aiflow.mq.consume.MessageListenerRegister;
import fan.aiflow.mq.consume.PhysicalMessageListener;
import fan.aiflow.mq.consume.impl.DefaultMessageListenerRegister;
import fan.aiflow.mq.content.ContentHook;
import fan.aiflow.mq.group.GroupRegister;
import fan.aiflow.mq.lock.LockService;
import fan.aiflow.mq.producer.MessageProducer;
import fan.aiflow.mq.producer.TransactionMessageChecker;
import fan.aiflow.mq.producer.impl.MessageProducerProvider;
import fan.aiflow.mq.retry.MessageRetryExecutor;
import fan.aiflow.mq.rocket.RocketGroupRegister;
import fan.aiflow.mq.rocket.RocketMQMessageListener;
import fan.aiflow.mq.rocket.RocketMqSender;
import fan.aiflow.mq.rocket.RocketTopicRegister;
import fan.aiflow.mq.sender.MessageSender;
import fan.aiflow.mq.topic.TopicRegister;
import fan.aiflow.mq.tx.DefaultSqlStatementProvider;
import fan.aiflow.mq.tx.SqlStatementProvider;
import fan.aiflow.mq.tx.TransactionProvider;

import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.apache.rocketmq.client.apis.producer.TransactionChecker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * @description: AFlow MQ AutoConfiguration
 */
@Configuration
public class AFlowMQAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(AFlowMQAutoConfiguration.class);



    /**
     * The same provider instance is shared with the TransactionProvider below, so both read their
     * SQL from one source.
     */
    @Bean
    public SqlStatementProvider createSqlStatementProvider() {
        return new DefaultSqlStatementProvider();
    }

    @Bean
    public LockService lockService(Optional<StringRedisTemplate> stringRedisTemplate) {
        // With no Redis template (including when aflowStringRedisTemplate returned null), this
        // returns null. Optional<LockService> is then empty, so messageRetryExecutor is also null.
        return stringRedisTemplate.map(RedisLock::new).orElse(null);
    }

    @Bean
    public TransactionProvider createTransactionProvider(DataSource dataSource, SqlStatementProvider sqlStatementProvider) {
        return new SpringTransactionProvider(dataSource, sqlStatementProvider);
    }

    @Bean
    public MqConfigLoader mqConfigLoader(FlowClient flowClient) {
        return new EnterpriseMQConfigLoader(flowClient);
    }

    @Bean
    public MessageSender createMessageSender(MqConfigLoader configLoader) {
        // EnterpriseMQConfigLoader returns the same parsed MQConfig on every loadConfig call, so
        // every RocketMQ component below sees identical settings.
        return new RocketMqSender(configLoader.loadConfig().getRocketMqConfig());
    }

    @Bean
    public MessageProducer createProducer(MessageSender messageSender, MessageListenerRegister messageListenerRegister, MqConfigLoader configLoader, TransactionProvider transactionProvider,
                                          FlowClient flowClient, Optional<List<ContentHook>> contentHook) {
        log.info("[AFlow] createMessageProducer messageSender:{} messageListenerRegister:{}", messageSender, messageListenerRegister);
        // When no ContentHook bean exists, null is passed in place of a list. In practice this
        // configuration always defines aflowEnterpriseEnvHook, so the list holds at least that
        // hook.
        final MessageProducerProvider messageProducerProvider = new MessageProducerProvider(configLoader.loadConfig(), messageSender, contentHook.orElse(null));
        messageProducerProvider.setTransactionProvider(transactionProvider);
        // Creating this bean has a side effect: FlowClient receives the producer and listener
        // register here, not when FlowClient itself is built.
        flowClient.setMessageProducer(messageProducerProvider);
        flowClient.setMessageListenerRegister(messageListenerRegister);
        return messageProducerProvider;
    }

    @Bean
    public PhysicalMessageListener createMessageConsumer(MqConfigLoader configLoader) {
        return new RocketMQMessageListener(configLoader.loadConfig().getRocketMqConfig());
    }

    @Bean
    public TopicRegister topicRegister(MqConfigLoader configLoader) {
        return new RocketTopicRegister(configLoader.loadConfig().getRocketMqConfig());
    }

    @Bean
    public GroupRegister groupRegister(MqConfigLoader configLoader) {
        return new RocketGroupRegister(configLoader.loadConfig().getRocketMqConfig());
    }


    /**
     * A null hook list is passed when no ContentHook beans exist, matching the producer's
     * handling.
     */
    @Bean
    public MessageListenerRegister messageConsumerRegister(PhysicalMessageListener physicalMessageListener, TopicRegister topicRegister,
                                                           GroupRegister groupRegister, Optional<List<ContentHook>> contentHooks) {
        return new DefaultMessageListenerRegister(physicalMessageListener, topicRegister, groupRegister, contentHooks.orElse(null));
    }

    @Bean
    public MessageConsumerAnnotationBeanPostProcessor clientAnnotationBeanPostProcessor() {
        return new MessageConsumerAnnotationBeanPostProcessor();
    }

    @Bean
    public TransactionChecker transactionMessageChecker() {
        return new TransactionMessageChecker();
    }

    @Bean
    public MessageRetryExecutor messageRetryExecutor(TransactionProvider transactionProvider, MessageSender messageSender,
                                                     Optional<LockService> lockService) {
        // The executor needs a lock, so without a LockService this bean is null. The app code is
        // read from EnableAFlowConfigHolder at creation time, so it must already be set by then.
        return lockService.map(lock -> new MessageRetryExecutor(transactionProvider, messageSender, lock, EnableAFlowConfigHolder.getApp()))
                .orElse(null);
    }


    @Bean(value = "aflowEnterpriseEnvHook")
    @Primary
    public ContentHook enterpriseEnvHook() {
        return new EnterpriseEnvHook();
    }


}
