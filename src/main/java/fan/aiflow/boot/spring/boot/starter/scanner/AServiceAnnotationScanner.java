/*
 * Finds methods annotated with @AService during Spring startup and registers them through
 * FlowClient. postProcessBeanFactory runs first and fills EnableAFlowConfigHolder from the
 * @EnableAFlow class and the Credential bean. Each bean then passes
 * postProcessAfterInitialization, which validates its annotated methods, builds an
 * AServiceRouteContext for each from the holder, stores it in a static map keyed by tag, and keeps
 * the FlowClient bean. The web server event records the port. The first context refresh copies
 * that port into every context and hands the map to FlowClient.register.
 */
package fan.aiflow.boot.spring.boot.starter.scanner;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import fan.aiflow.boot.spring.boot.starter.anotation.EnableAFlow;
import fan.aiflow.client.open.FlowClient;
import fan.aiflow.client.open.anotation.AService;
import fan.aiflow.client.open.bean.Credential;
import fan.aiflow.client.open.bean.context.AServiceRouteContext;
import fan.aiflow.client.open.bean.entity.AEntity;
import fan.aiflow.client.open.holder.EnableAFlowConfigHolder;
import fan.aiflow.client.open.util.AServiceTagUtil;
import fan.aiflow.client.open.util.ATopicUtil;
import fan.aiflow.client.open.util.AvroUtil;
import fan.aiflow.client.open.util.Safes;
import fan.aiflow.client.open.util.ServerInfoUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.AbstractBeanFactory;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.AnnotationUtils;

public class AServiceAnnotationScanner implements BeanPostProcessor, BeanFactoryPostProcessor, BeanFactoryAware{

    private static final Logger log = LoggerFactory.getLogger(AServiceAnnotationScanner.class);
    /**
     * The map is static, so every scanner instance in the JVM shares it. Entries are keyed by tag,
     * and a later method with the same tag replaces the earlier one.
     */
    private static final Map<String, AServiceRouteContext> contextMap = Maps.newHashMap();
    private AbstractBeanFactory beanFactory;
    private FlowClient flowClient;
    /**
     * Guards the one-time registration in onApplicationEvent.
     */
    private volatile boolean initialized = false;

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // Any other factory type leaves the field null, and resolve then returns values
        // unresolved.
        if (beanFactory instanceof AbstractBeanFactory) {
            this.beanFactory = (AbstractBeanFactory) beanFactory;
        }
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName)
            throws BeansException {

        // Runs after the init callbacks, so bean may already be a proxy; parseMethods looks
        // through it to the target class.
        parseMethods(bean);

        // 保存 FlowClient 实例, 用于注册
        if (bean instanceof FlowClient) {
            // The FlowClient is only captured as its bean passes through here, and run relies on
            // that having happened before the context refresh.
            this.flowClient = (FlowClient) bean;
        }

        return bean;
    }

    // 查找打上了 @AService 注解的方法, 收集到 contextMap 中
    private void parseMethods(Object bean) {
        if (Objects.isNull(bean)) {
            return;
        }

        // getTargetClass looks through AOP proxies so annotations on the user class are found.
        // Only methods declared on that class are checked, not inherited ones.
        Class<?> targetClass = AopUtils.getTargetClass(bean);
        Method[] methods = targetClass.getDeclaredMethods();
        String beanName = targetClass.getCanonicalName();

        for (Method method : methods) {

            // 忽略掉已经加过的method
            if (Safes.of(contextMap).values().stream().filter(Objects::nonNull).
                    anyMatch(context -> Objects.equals(context.getMethod(), method))) {
                continue;
            }

            AService aService = AnnotationUtils.findAnnotation(method, AService.class);
            if (Objects.isNull(aService)) {
                continue;
            }

            // serviceValue 为 类名#方法名
            String serviceValue = String.format("%s#%s", targetClass.getName(), method.getName());
            log.info("查找到 AService 方法: {}#{}", targetClass.getName(), method.getName());

            int modifiers = method.getModifiers();
            // A non-public annotated method stops startup with an exception instead of being
            // skipped.
            if (!Modifier.isPublic(modifiers)) {
                throw new RuntimeException("标记 @AService 的方法必须是 public 的");
            }

            // 忽略编译器自动生成的桥接方法
            if (method.isBridge()) {
                continue;
            }

            String methodName = method.getName();
            Class<?>[] args = method.getParameterTypes();
            String message = String.format("如果想配置成为 AService, 方法最多只能有 1 个参数, 且类型必须为 %s 的子类: %s#%s",
                    AEntity.class.getName(), beanName, methodName);
            // Together the three branches require exactly one parameter whose type is AEntity or a
            // subtype, which the cast below depends on.
            if (args.length > 1) {
                log.error(message);
                throw new RuntimeException(message);
            } else if (args.length == 1 && !AEntity.class.isAssignableFrom(args[0])) {
                log.error(message);
                throw new RuntimeException(message);
            } else if (args.length == 0) {
                message = String.format("如果想配置成为 AService, 方法必须有 1 个参数, 且类型必须为 %s 的子类: %s#%s",
                        AEntity.class.getName(), beanName, methodName);
                log.error(message);
                throw new RuntimeException(message);
            }
            @SuppressWarnings("unchecked")
            Class<? extends AEntity> arg = (Class<? extends AEntity>) args[0];

            Class<?> returnType = method.getReturnType();
            // The return type must be void, an AEntity type, or a type that
            // AvroUtil.calcIsSysAutoBox accepts for the method; anything else stops startup.
            if (!void.class.equals(returnType)
                    && !AvroUtil.calcIsSysAutoBox(method)
                    && !AEntity.class.isAssignableFrom(returnType)) {
                throw new RuntimeException(String.format(
                        "如果想配置为AService 的方法返回值必须为 %S 或者为 void 类型 或者为 java的 普通原生类型, 类 %s#%s",
                        AEntity.class.getName(), bean.getClass(), method.getName()));
            }

            // Name and description may hold placeholders resolved through the bean factory, and an
            // empty name after resolution is an error.
            String name = resolve(aService.name());
            String desc = resolve(aService.description());
            if (Strings.isNullOrEmpty(name)) {
                String err = String.format("使用 @AService,必须提供服务名称, class:%s#%s", beanName, methodName);
                log.error(err);
                throw new RuntimeException(err);
            }
            // The app is set in postProcessBeanFactory, so this fails when no @EnableAFlow class
            // was found or its app resolved to empty.
            if (Strings.isNullOrEmpty(EnableAFlowConfigHolder.getApp())) {
                String err = String.format("使用 @EnableAFlow,必须提供 app 属性, class:%s#%s", beanName, methodName);
                log.error(err);
                throw new RuntimeException(err);
            }
            // The service name comes from serviceValue, not from the annotation's name. The tag
            // combines it with the enterprise code and the app, and that tag is the map key.
            String finalServiceName = AServiceTagUtil.gen(serviceValue);
            String tag = AServiceTagUtil.genTag(EnableAFlowConfigHolder.getEnterpriseCode(),
                    EnableAFlowConfigHolder.getApp(), finalServiceName);

            // The port is copied from the holder now and may still be unset; onApplicationEvent
            // overwrites it at refresh. The response schema is null for void methods.
            AServiceRouteContext context = AServiceRouteContext.builder()
                    .param(arg)
                    .appName(EnableAFlowConfigHolder.getApp())
                    .enterpriseCode(EnableAFlowConfigHolder.getEnterpriseCode())
                    .environmentType(EnableAFlowConfigHolder.getEnvironmentType())
                    .appCnName(EnableAFlowConfigHolder.getAppName())
                    .ip(EnableAFlowConfigHolder.getIp())
                    .port(EnableAFlowConfigHolder.getPort())
                    .hostName(EnableAFlowConfigHolder.getHostName())
                    .method(method)
                    .methodSchema(serviceValue)
                    .topic(ATopicUtil.serviceTaskInvokerTopic(EnableAFlowConfigHolder.getEnterpriseCode(),
                            EnableAFlowConfigHolder.getApp()))
                    .aServiceType(aService.type())
                    .tag(tag)
                    .serviceName(finalServiceName)
                    .name(name)
                    .description(desc)
                    .reqParamSchema(AvroUtil.getCustomSchema(arg))
                    .respParamSchema(void.class.equals(returnType) ? null : AvroUtil.calcRespSchema(method))
                    .isSysAutoBox(AvroUtil.calcIsSysAutoBox(method))
                    .bean(bean)
                    .build();

            contextMap.put(tag, context);
        }
    }

    private String resolve(String value) {
        // Null and empty strings pass through unchanged, as does every value when no
        // AbstractBeanFactory was received.
        if (Strings.isNullOrEmpty(value)) {
            return value;
        }
        if (beanFactory == null) {
            return value;
        }
        return beanFactory.resolveEmbeddedValue(value);
    }

    public void run() {
        // With no annotated methods nothing is registered. Otherwise flowClient must have been
        // captured in postProcessAfterInitialization.
        if (MapUtils.isEmpty(contextMap)) {
            return;
        }

        // 通过 FlowClient 注册收集到的 context
        flowClient.register(contextMap);
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // 在这里我们需要找到应用的appName
        String[] beanNames = beanFactory.getBeanDefinitionNames();

        boolean findEnableAFlow = false;
        boolean findEnterpriseCode = false;
        for (String beanName : beanNames) {
            Class<?> beanClass = beanFactory.getType(beanName);
            // Only the first @EnableAFlow class in definition order is used; later ones are
            // ignored.
            if (!findEnableAFlow && beanClass != null
                    && beanClass.isAnnotationPresent(EnableAFlow.class)) {
                // 读取 @EnableAFlow 上的应用信息
                EnableAFlow annotation = beanClass.getAnnotation(EnableAFlow.class);
                EnableAFlowConfigHolder.setAppName(resolve(annotation.appName()));
                EnableAFlowConfigHolder.setApp(resolve(annotation.app()));
                EnableAFlowConfigHolder.setIp(ServerInfoUtils.getLocalIp());
                EnableAFlowConfigHolder.setHostName(ServerInfoUtils.getLocalName());
                findEnableAFlow = true;
            }

            // Matches the exact class, so a subclass of Credential is not picked up. getBean
            // creates this bean early, during factory post-processing.
            if (!findEnterpriseCode && beanClass == Credential.class) {
                Credential credential = (Credential) beanFactory.getBean(beanName);
                EnableAFlowConfigHolder.setEnterpriseCode(credential.getEnterpriseCode());
                EnableAFlowConfigHolder.setEnvironmentType(credential.getSysEnvironmentType());
                findEnterpriseCode = true;
            }

            // Stops once both sources are found. If either one is missing, the loop checks every
            // name and the holder keeps whatever values it already had.
            if (findEnableAFlow && findEnterpriseCode) {
                break;
            }
        }

        log.info("启动应用 app:{} - appName:{}  - enterpriseCode:{} env:{}",
                EnableAFlowConfigHolder.getApp(),
                EnableAFlowConfigHolder.getAppName(),
                EnableAFlowConfigHolder.getEnterpriseCode(),
                EnableAFlowConfigHolder.getEnvironmentType()
        );
    }


    @EventListener(WebServerInitializedEvent.class)
    public void onWebServerInitializedEvent(WebServerInitializedEvent event) {
        // Records the port the embedded server actually listens on, so a random port becomes its
        // real number.
        EnableAFlowConfigHolder.setPort(event.getWebServer().getPort());
    }

    @EventListener(ContextRefreshedEvent.class)
    public void onApplicationEvent(ContextRefreshedEvent event) {
        log.info("上报 app:{} - appName:{}  - enterpriseCode:{} env:{} ",
                EnableAFlowConfigHolder.getApp(),
                EnableAFlowConfigHolder.getAppName(),
                EnableAFlowConfigHolder.getEnterpriseCode(),
                EnableAFlowConfigHolder.getEnvironmentType()
        );

        // 只注册一次
        if (!initialized) {
            // Each context gets the recorded port here, since contexts built during bean
            // post-processing took whatever port the holder had then. The flag is set before run,
            // so a later refresh event, such as one from a child context, does not register again.
            contextMap.values().forEach(item -> item.setPort(EnableAFlowConfigHolder.getPort()));
            initialized = true;
            run();
        }
    }

}
