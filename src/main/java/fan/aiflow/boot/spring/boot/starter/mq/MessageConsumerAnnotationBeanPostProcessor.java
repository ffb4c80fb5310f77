/*
 * Turns @MQConsumer-annotated bean methods into registered message listeners in two phases. As
 * each bean finishes initializing, its own and inherited declared methods are scanned, and
 * annotated ones are recorded in a list together with their bean and annotations. After every
 * singleton exists, that list is replayed. Each annotation's topics are split, and for each topic
 * the group and topic placeholders are resolved and the method signature is checked. A
 * BeanForwardingMessageListener is then registered with the MessageListenerRegister bean.
 * Deferring registration means that register and its dependencies are fully built before any
 * listener is added.
 */
package fan.aiflow.boot.spring.boot.starter.mq;

import com.google.common.collect.Sets;

import fan.aiflow.mq.annotation.MQConsumer;
import fan.aiflow.mq.constant.CommonConstants;
import fan.aiflow.mq.consume.BeanConsumerContext;
import fan.aiflow.mq.consume.MessageListenerRegister;
import fan.aiflow.mq.consume.impl.BeanForwardingMessageListener;
import fan.aiflow.mq.message.Message;
import lombok.Data;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.StringUtils;

/**
 * 一定要保证这里的processMQConsumerAnnotation处理的事Message消息.
 */
public class MessageConsumerAnnotationBeanPostProcessor implements BeanPostProcessor, BeanFactoryAware, SmartInitializingSingleton {
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageConsumerAnnotationBeanPostProcessor.class);

    private BeanFactory beanFactory;

    /**
     * Filled during postProcessAfterInitialization and read only in afterSingletonsInstantiated.
     * Registration depends on this order.
     */
    private List<MqConsumerBeanMethod> methods = new ArrayList<>();

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Every bean passes through here, so a consumer method anywhere in the context is found
        // without extra configuration.
        this.parseMethods(bean);
        return bean;
    }


    private void parseMethods(Object bean) {
        if (bean != null) {
            Class<?> clazz = bean.getClass();
            parseMethods(bean, clazz);
            // Superclasses are scanned too, stopping before Object. For example, bean class B
            // extends A extends Object scans B, then A.
            while (clazz.getSuperclass() != null && !Object.class.equals(clazz.getSuperclass())) {
                clazz = clazz.getSuperclass();
                parseMethods(bean, clazz);
            }
        }
    }

    private void parseMethods(Object bean, Class<?> clazz) {
        if (clazz != null) {
            // getDeclaredMethods includes private methods, so annotated private methods are
            // collected as well.
            Method[] methods = clazz.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                processMQConsumerAnnotation(bean, methods[i], MQConsumer.class);
            }
        }
    }

    private void processMQConsumerAnnotation(Object bean, Method method, Class<? extends Annotation> annotationClass) {
        try {
            // Passing a null container type lets Spring derive the container from @Repeatable, so
            // several @MQConsumer on one method all come back in this set.
            Set<? extends Annotation> mqConsumers = AnnotationUtils.getRepeatableAnnotations(method, annotationClass, null);
            if (mqConsumers != null && !mqConsumers.isEmpty()) {
                MqConsumerBeanMethod mqMethod = new MqConsumerBeanMethod();
                mqMethod.setBean(bean);
                mqMethod.setMethod(method);
                mqMethod.setMqConsumers(mqConsumers);
                this.methods.add(mqMethod);
            }

        } catch (Throwable e) {
            // Any failure is rethrown with the bean and method named, which stops initialization
            // of the application context.
            throw new RuntimeException("初始化字段失败. bean: " + bean + ", method: " + method, e);
        }
    }

    private void processTopicAndConsumer(String topic, String group, Object bean, Method method, Set<String> tags,
                                         int threadCount, int maxCacheMessageCount) {
        // resolve replaces embedded values such as ${...} placeholders in the topic; the group is
        // resolved only when it has text.
        topic = this.resolve(topic);
        // An empty group is logged as a broadcast-type consumer and a non-empty one as a
        // cluster-type consumer. The empty group is passed on unchanged.
        if (!StringUtils.hasText(group)) {
            LOGGER.warn("bean: {}, method: {} 上发现新的广播类型消费者 topic: {}", bean, method, topic);
        } else {
            group = this.resolve(group);
            LOGGER.warn("bean: {}, method: {} 上发现新的集群类型消费者 topic: {}, group: {}", bean, method, topic, group);
        }

        Class<?>[] parameterTypes = method.getParameterTypes();
        // The method must take exactly one parameter, and that parameter must be Message or a
        // subtype of it; otherwise startup fails.
        if (parameterTypes.length != 1) {
            throw new RuntimeException("@RocketMQConsumer只能应用于Bean的Setter方法. bean: " + bean + ", method: " + method);
        } else {
            Class<?> parameterType = parameterTypes[0];
            if (!Message.class.isAssignableFrom(parameterType)) {
                throw new RuntimeException(
                        "@RocketMQConsumer应用于Bean的Setter方法参数必须是com.micun.common.mq.message.Message类型. bean: " + bean + ", method: " + method
                                + ", parameterType: " + parameterType);
            } else {
                this.initMQConsumerListener(parameterType, bean, method, topic, group, tags, threadCount, maxCacheMessageCount);
            }
        }
    }

    private void initMQConsumerListener(Class<?> parameterType, Object bean, Method method, String topic, String group,
                                        Set<String> tags, int threadCount, int maxCacheMessageCount) {

        BeanConsumerContext consumerContext = BeanConsumerContext.builder()
                .bean(bean)
                .method(method)
                .topic(topic)
                .group(group)
                .tags(tags)
                .threadCount(threadCount)
                .maxCachedMessageCount(maxCacheMessageCount)
                .build();
        // The register is looked up by type on each call, so exactly one MessageListenerRegister
        // bean must exist.
        MessageListenerRegister messageListenerRegister = this.beanFactory.getBean(MessageListenerRegister.class);
        BeanForwardingMessageListener messageListener = new BeanForwardingMessageListener(consumerContext);
        messageListenerRegister.registerMessageListener(messageListener);
    }

    private String resolve(String value) {
        // Without a ConfigurableBeanFactory, values are returned unchanged and placeholders stay
        // literal.
        return this.beanFactory != null && this.beanFactory instanceof ConfigurableBeanFactory
                ? ((ConfigurableBeanFactory) this.beanFactory).resolveEmbeddedValue(value)
                : value;
    }

    @Override
    public void afterSingletonsInstantiated() {
        Iterator<MqConsumerBeanMethod> methodIterator = this.methods.iterator();

        while (methodIterator.hasNext()) {
            MqConsumerBeanMethod mqMethod = methodIterator.next();
            Iterator<? extends Annotation> consumerIterator = mqMethod.getMqConsumers().iterator();

            while (consumerIterator.hasNext()) {
                Annotation annotation = consumerIterator.next();
                // The set comes from a lookup for MQConsumer, so any other annotation type is
                // rejected rather than skipped.
                if (!(annotation instanceof MQConsumer)) {
                    throw new IllegalArgumentException(String.format("不支持的 annotation 类型 %s", annotation.getClass().getName()));
                }

                MQConsumer consumer = (MQConsumer) annotation;
                String topics = consumer.topics();
                if (!StringUtils.hasText(topics)) {
                    throw new RuntimeException("topics必须指定. bean: " + mqMethod.getBean() + ", method: " + mqMethod.getMethod());
                }
                // Each topic piece gets its own registration with the same group, tags, thread
                // count and cache size. For example, two topics give two listeners.
                List<String> topicList = CommonConstants.SPLITTER_COMMA.splitToList(topics);
                Iterator<String> topicIterator = topicList.iterator();
                // Tags are deduplicated into one set that all topics of this annotation share.
                Set<String> tags = Sets.newHashSet(consumer.tags());
                while (topicIterator.hasNext()) {
                    String topic = topicIterator.next();
                    this.processTopicAndConsumer(topic, consumer.group(), mqMethod.getBean(), mqMethod.getMethod(), tags,
                            consumer.threadCount(), consumer.maxCacheMessageCount());
                }
            }
        }
    }

    /**
     * One annotated method, together with its bean and every MQConsumer annotation found on it.
     * Equality covers all three; the methods list is an ArrayList and does not use it to drop
     * duplicates.
     */
    @Data
    private static class MqConsumerBeanMethod {
        private Object bean;
        private Method method;
        private Set<? extends Annotation> mqConsumers;
    }
}
