/*
 * Serializable callback result listing sub-flow instances. The outer class and the nested Instance
 * bean each get Lombok accessors, a builder, and no-argument and all-argument constructors, so a
 * response can be assembled entirely with builder calls.
 */
package fan.aiflow.client.open.bean.resp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 子流程多实例 callback
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubFlowMultiInstanceCallbackResp implements Serializable {

    private static final long serialVersionUID = -56911421429802999L;

    private List<Instance> instances;

    /**
     * Static nested class, so it can be built on its own through Instance.builder(); its four
     * string fields remain null unless set.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Instance implements Serializable {

        private static final long serialVersionUID = 7765081674676115615L;
        /**
         * 子流程实例 businessCode
         */
        private String businessCode;

        /**
         * 子流程实例 flowOrderName
         */
        private String flowOrderName;

        /**
         * 子流程实例 instanceCode
         */
        private String instanceCode;

        /**
         * 子流程流转实例 instanceName
         */
        private String instanceName;
    }
}
