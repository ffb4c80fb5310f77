/*
 * Contract for binding a custom user and for obtaining an access token for the flow engine; both
 * calls return strings.
 */
package fan.aiflow.client.open.api;

import fan.aiflow.client.open.bean.CustomAuthentication;
import fan.aiflow.client.open.bean.auth.AUserBind;

public interface AuthenticationApi {

    /**
     * 绑定用户
     *
     * @param userBind
     * @return
     */
    String bindUser(AUserBind userBind);

    /**
     * 获取访问ASE流程引擎的TOKEN，需要自定义的client根据实际情况实现
     *
     * @return
     */
    String getAccessToken(CustomAuthentication customAuthentication);
}
