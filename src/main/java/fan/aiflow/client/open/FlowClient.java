/*
 * Serves as the single entry point for the flow service. The constructor checks the credential,
 * builds one AFlowAccessor and gives it to five API implementations, one per interface this class
 * implements. Every public call then forwards unchanged to the matching implementation, so all of
 * them share the same credential, server addresses and timeout. Message producer and listener
 * setup goes only to the service API.
 */
package fan.aiflow.client.open;

import fan.aiflow.client.open.api.AServiceApi;
import fan.aiflow.client.open.api.AuthenticationApi;
import fan.aiflow.client.open.api.DictDataApi;
import fan.aiflow.client.open.api.EnterpriseApi;
import fan.aiflow.client.open.api.OpenFlowApi;
import fan.aiflow.client.open.api.impl.AServiceApiImpl;
import fan.aiflow.client.open.api.impl.AuthenticationApiImpl;
import fan.aiflow.client.open.api.impl.DictDataApiImpl;
import fan.aiflow.client.open.api.impl.EnterpriseApiImpl;
import fan.aiflow.client.open.api.impl.OpenFlowApiImpl;
import fan.aiflow.client.open.bean.Credential;
import fan.aiflow.client.open.bean.CustomAuthentication;
import fan.aiflow.client.open.bean.FlowServerConfig;
import fan.aiflow.client.open.bean.auth.AUserBind;
import fan.aiflow.client.open.bean.context.AServiceRouteContext;
import fan.aiflow.client.open.bean.dict.ADictData;
import fan.aiflow.client.open.bean.enterprise.AEnterprise;
import fan.aiflow.client.open.bean.entity.AEntity;
import fan.aiflow.client.open.bean.enums.ASysEnvironmentType;
import fan.aiflow.client.open.bean.order.AFlowOrder;
import fan.aiflow.client.open.bean.order.AFormData;
import fan.aiflow.client.open.bean.order.param.AHandleParam;
import fan.aiflow.client.open.bean.order.param.AStartParam;
import fan.aiflow.client.open.util.JsonUtil;
import fan.aiflow.mq.consume.MessageListenerRegister;
import fan.aiflow.mq.producer.MessageProducer;

import java.util.Arrays;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 工作流客户端
 *
 */
@Slf4j
public class FlowClient implements AuthenticationApi, OpenFlowApi, DictDataApi, AServiceApi, EnterpriseApi {


    /**
     * Each delegate is created once in the constructor and never replaced, so a client is bound to
     * one credential for its lifetime.
     */
    private final AuthenticationApi authenticationApi;
    private final OpenFlowApi openFlowApi;
    private final DictDataApi dictDataApi;

    private final AServiceApi aServiceApi;

    private final EnterpriseApi enterpriseApi;

    /**
     * The messaging hooks matter only to the service API, so no other delegate receives them.
     */
    @Override
    public void setMessageProducer(MessageProducer messageProducer) {
        aServiceApi.setMessageProducer(messageProducer);
    }

    @Override
    public void setMessageListenerRegister(MessageListenerRegister messageListenerRegister) {
        aServiceApi.setMessageListenerRegister(messageListenerRegister);
    }

    /**
     * Uses the built-in server config and a 60-second timeout.
     */
    public FlowClient(Credential credential) {
        this(credential, FlowServerConfig.AFLOW_SERVER, 60);
    }

    /**
     * Each credential field is checked before any accessor exists, so a bad credential fails
     * construction rather than a later call. A timeout of zero or less is not rejected here;
     * HttpExecutor later replaces it with 20 seconds.
     */
    public FlowClient(Credential credential, FlowServerConfig serverConfig, int timeout) {
        log.info("内置client 初始化....");
        Assert.notNull(credential, "credential不能为空");
        Assert.notEmpty(credential.getEnterpriseCode(), "企业编码不能为空");
        Assert.notEmpty(credential.getAppId(), "appId不能为空");
        Assert.notEmpty(credential.getAppSecret(), "appSecret不能为空");
        Assert.notEmpty(credential.getSysEnvironmentType(), "sysEnvironmentType不能为空");
        // The environment must equal the name of one of the ASysEnvironmentType constants exactly,
        // case included. The message lists the allowed names as JSON.
        Assert.isTrue(Arrays.stream(ASysEnvironmentType.values()).anyMatch(sysEnvironmentType -> sysEnvironmentType.name().equals(credential.getSysEnvironmentType())), String.format("sysEnvironmentType只能为:%s中的值!", JsonUtil.toJson(ASysEnvironmentType.values())));


        // One accessor is shared by all five delegates. AFlowAccessor decides between prod and
        // beta addresses from the same environment value checked above.
        AFlowAccessor accessor = new AFlowAccessor(credential, serverConfig, timeout);
        this.authenticationApi = new AuthenticationApiImpl(accessor);
        this.openFlowApi = new OpenFlowApiImpl(accessor);
        this.dictDataApi = new DictDataApiImpl(accessor);
        this.enterpriseApi = new EnterpriseApiImpl(accessor);
        this.aServiceApi = new AServiceApiImpl(accessor);

    }

    /**
     * Same as the three-argument constructor with the timeout fixed at 60 seconds.
     */
    public FlowClient(Credential credential, FlowServerConfig serverConfig) {
        this(credential, serverConfig, 60);
    }

    @Override
    public String getAccessToken(CustomAuthentication customAuthentication) {
        return this.authenticationApi.getAccessToken(customAuthentication);
    }

    @Override
    public String bindUser(AUserBind userBind) {
        return this.authenticationApi.bindUser(userBind);
    }

    @Override
    public <T> Long start(AStartParam startParam, T data) {
        return this.openFlowApi.start(startParam, data);
    }

    @Override
    public Long start(AStartParam startParam, AFormData formData) {
        return this.openFlowApi.start(startParam, formData);
    }

    @Override
    public <T> boolean handle(AHandleParam handleParam, T data) {
        return this.openFlowApi.handle(handleParam, data);
    }

    @Override
    public boolean handle(AHandleParam handleParam, AFormData formData) {
        return this.openFlowApi.handle(handleParam, formData);
    }

    @Override
    public AFlowOrder queryByOrderId(Long orderId) {
        return this.openFlowApi.queryByOrderId(orderId);
    }

    @Override
    public Long saveDictData(ADictData dictData) {
        return this.dictDataApi.saveDictData(dictData);
    }

    /**
     * Forwards to the service API, which also holds any producer or listener set through the
     * setters above.
     */
    @Override
    public boolean register(Map<String, AServiceRouteContext> contextMap) {
        return this.aServiceApi.register(contextMap);
    }

    @Override
    public void ack(AServiceRouteContext context, String taskId, String businessKey, String flowOrderId, int errorCode, String errorStack) {
        this.aServiceApi.ack(context, taskId, businessKey, flowOrderId, errorCode, errorStack);
    }

    @Override
    public void ack(AServiceRouteContext context, String taskId, String businessKey, String flowOrderId, AEntity returnValue) {
        this.aServiceApi.ack(context, taskId, businessKey, flowOrderId, returnValue);
    }

    @Override
    public AEnterprise getEnterprise() {
        return enterpriseApi.getEnterprise();
    }
}
