/*
 * Contract for reading the enterprise record tied to the client's credential.
 */
package fan.aiflow.client.open.api;

import fan.aiflow.client.open.bean.enterprise.AEnterprise;

/**
 * 获取企业信息
 */
public interface EnterpriseApi {

    AEnterprise getEnterprise();
}
