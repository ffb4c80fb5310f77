/*
 * Three base addresses of the flow service, given to the all-args constructor in prod, prod-back,
 * beta order. AFLOW_SERVER fills them from AClientConstants; TestApp leaves both prod ones empty.
 */
package fan.aiflow.client.open.bean;

import fan.aiflow.client.open.AClientConstants;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 流程服务地址, prod 环境先访问 prodDoMain, 失败后访问 prodBackDomain; beta 环境只访问 betaDomain
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FlowServerConfig {

    public static final FlowServerConfig AFLOW_SERVER = new FlowServerConfig(
            AClientConstants.PROD_DO_MAIN, AClientConstants.PROD_BACK_DO_MAIN, AClientConstants.BETA_DO_MAIN);

    private String prodDoMain;
    private String prodBackDomain;
    private String betaDomain;
}
