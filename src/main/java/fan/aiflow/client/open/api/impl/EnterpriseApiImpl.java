/*
 * Fetches the enterprise record with a GET whose only parameter is the enterprise code taken from
 * the accessor's credential.
 */
package fan.aiflow.client.open.api.impl;

import fan.aiflow.client.open.AFlowAccessor;
import fan.aiflow.client.open.api.EnterpriseApi;
import fan.aiflow.client.open.bean.enterprise.AEnterprise;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterpriseApiImpl implements EnterpriseApi {
    private static final Logger log = LoggerFactory.getLogger(EnterpriseApiImpl.class);
    private final String GET_URL = "/aflow/api/enterprise/get";

    private final AFlowAccessor accessor;

    public EnterpriseApiImpl(AFlowAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public AEnterprise getEnterprise() {
        Map<String, Object> params = new TreeMap<>();
        // No caller input is involved; which enterprise is returned depends only on the credential
        // the accessor holds.
        params.put("enterpriseCode", accessor.getCredential().getEnterpriseCode());
        return accessor.getJson(GET_URL, params, AEnterprise.class);
    }
}
