/*
 * Validates authentication requests locally, then posts them to the engine's auth endpoints and
 * returns the string reply.
 */
package fan.aiflow.client.open.api.impl;

import fan.aiflow.client.open.AFlowAccessor;
import fan.aiflow.client.open.Assert;
import fan.aiflow.client.open.api.AuthenticationApi;
import fan.aiflow.client.open.bean.CustomAuthentication;
import fan.aiflow.client.open.bean.auth.AUserBind;

import org.apache.commons.lang3.StringUtils;

public class AuthenticationApiImpl implements AuthenticationApi {

    private static final String AUTHENTICATION_URL = "/aflow/auth/getAccessToken";
    private static final String BIND_URL = "/aflow/auth/bind";

    private final AFlowAccessor accessor;

    public AuthenticationApiImpl(AFlowAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public String getAccessToken(CustomAuthentication customAuthentication) {
        // The checks run in order, so a null object fails on this first assert before any getter
        // is called.
        Assert.notNull(customAuthentication, "customAuthentication不能为空");
        Assert.notEmpty(customAuthentication.getCustomUserCode(), "customUserCode不能为空");
        // An identity besides customUserCode is required. linkUserCode alone or phoneNumber alone
        // passes, while both empty fails before any request is made.
        Assert.isTrue(
                StringUtils.isNotEmpty(customAuthentication.getLinkUserCode())
                        || StringUtils.isNotEmpty(customAuthentication.getPhoneNumber()),
                "linkUserCode和phoneNumber不能同时为空!");
        return accessor.post(AUTHENTICATION_URL, customAuthentication, String.class);
    }

    @Override
    public String bindUser(AUserBind userBind) {
        Assert.notNull(userBind, "userBind不能为空");
        Assert.notEmpty(userBind.getCustomUserCode(), "customUserCode不能为空");
        // Binding checks only customUserCode; the other AUserBind fields are sent as they are.
        return accessor.post(BIND_URL, userBind, String.class);
    }
}
