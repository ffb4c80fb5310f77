/*
 * Attaches workflow invocation data to any implementing entity without adding fields to it.
 * set_flow_invoker_entity stores the data in one static map shared by all entities, keyed by the
 * entity. The getters read it back and return 0 or an empty string when nothing is stored.
 */
package fan.aiflow.client.open.bean.entity;

import com.google.common.collect.MapMaker;

import java.util.Optional;
import java.util.concurrent.ConcurrentMap;

/**
 * 流程上下文，作用于流程外部实体数据，实体以弱引用方式关联流程信息
 */

public interface AEntity {

    /**
     * 流程相关的信息进行本地暂存，以实体为弱引用键
     */
    ConcurrentMap<? super AEntity, AFlowInvokerEntity> FLOW_ORDER_VARIABLE_MAP = new MapMaker().weakKeys().makeMap();

    /**
     * 设置流程实体变量
     *
     * @param aFlowInvokerEntity 流程执行依赖数据
     */
    default void set_flow_invoker_entity(AFlowInvokerEntity aFlowInvokerEntity) {
        // Keys are held weakly, so an entry goes away once the entity is garbage collected.
        // Guava's weakKeys map compares keys by identity, so two equal but distinct entities never
        // share data. A later call replaces the earlier value.
        FLOW_ORDER_VARIABLE_MAP.put(this, aFlowInvokerEntity);
    }

    /**
     * 获取工作流唯一流水id，未设置时为0
     */
    default long get_flow_order_id() {
        AFlowInvokerEntity aFlowInvokerEntity = FLOW_ORDER_VARIABLE_MAP.get(this);
        // A missing entry, or an entry whose id getter returns null, falls back to 0.
        return Optional.ofNullable(aFlowInvokerEntity)
                .map(AFlowInvokerEntity::getFlowOrderId)
                .orElse(0L);
    }

    /**
     * 获取工作流标识，未设置时为空串
     */
    default String get_flow_code() {
        AFlowInvokerEntity aFlowInvokerEntity = FLOW_ORDER_VARIABLE_MAP.get(this);
        return Optional.ofNullable(aFlowInvokerEntity)
                .map(AFlowInvokerEntity::getFlowCode)
                .orElse("");
    }

    /**
     * 获取工作流版本号，未设置时为0
     */
    default Integer get_flow_version() {
        AFlowInvokerEntity aFlowInvokerEntity = FLOW_ORDER_VARIABLE_MAP.get(this);
        return Optional.ofNullable(aFlowInvokerEntity).map(AFlowInvokerEntity::getFlowVersion).orElse(0);
    }

    /**
     * 获取业务标识，未设置时为空串
     */
    default String get_business_key() {
        AFlowInvokerEntity aFlowInvokerEntity = FLOW_ORDER_VARIABLE_MAP.get(this);
        return Optional.ofNullable(aFlowInvokerEntity).map(AFlowInvokerEntity::getBusinessKey).orElse("");
    }

}
