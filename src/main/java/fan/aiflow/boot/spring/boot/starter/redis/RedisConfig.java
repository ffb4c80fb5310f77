/*
 * Holds the Redis connection settings as plain Lombok beans: a deployment mode string, cluster or
 * sentinel node details, an operation timeout defaulting to 30 seconds, a key prefix and
 * connection pool limits. Cluster and sentinel settings each accept nodes either as a list of host
 * and port entries or as one node string. The main method fills in a sample three-node cluster
 * configuration and prints it as JSON, which gives a template for writing this configuration by
 * hand.
 */
package fan.aiflow.boot.spring.boot.starter.redis;

import fan.aiflow.client.open.util.JsonUtil;
import lombok.Data;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Redis配置类
 * <p>
 * 该类负责管理Redis连接配置信息，包含集群模式与哨兵模式的配置。
 * <p>
 * 同时支持连接池配置。
 */
@Data
public class RedisConfig {

    /**
     * Redis部署模式类型
     */
    private String modelType;

    /**
     * 集群模式的配置信息
     */
    private ClusterConfig clusterConfig;

    /**
     * 哨兵模式的配置信息
     */
    private SentinelConfig sentinelConfig;

    /**
     * Redis操作的超时时间
     */
    private Duration timeout = Duration.ofSeconds(30);

    /**
     * Redis key前缀
     */
    private String prefix;

    /**
     * Redis连接池的配置信息
     */
    private Pool pool;

    /**
     * 打印示例集群配置的JSON
     */
    public static void main(String[] args) {
        // Only the mode and cluster settings are filled in, so sentinelConfig, prefix and pool
        // stay null while timeout keeps its 30-second default.
        RedisConfig redisConfig = new RedisConfig();
        redisConfig.setModelType("CLUSTER");

        // The nodes are supplied as a list, so nodeStr is left null in the printed sample.
        ClusterConfig clusterConfig = new ClusterConfig();
        clusterConfig.setPassword("<REDIS_PASSWORD>");
        List<ClusterNode> clusterNodes = new ArrayList<>();
        // The three nodes use the same port, 7011, and differ only by host.
        ClusterNode clusterNode1 = new ClusterNode();
        clusterNode1.setHost("203.0.113.1");
        clusterNode1.setPort(7011);

        ClusterNode clusterNode2 = new ClusterNode();
        clusterNode2.setHost("203.0.113.2");
        clusterNode2.setPort(7011);

        ClusterNode clusterNode3 = new ClusterNode();
        clusterNode3.setHost("203.0.113.3");
        clusterNode3.setPort(7011);
        // Nodes are added in creation order, so the JSON lists them in that same order.
        clusterNodes.add(clusterNode1);
        clusterNodes.add(clusterNode2);
        clusterNodes.add(clusterNode3);

        // The cluster settings hold this list object itself, so a node added to it later would
        // still show up in the printed output.
        clusterConfig.setNodes(clusterNodes);
        redisConfig.setClusterConfig(clusterConfig);
        // Printing runs after every setter has been called, so the JSON reflects the fully built
        // sample.
        System.out.println(JsonUtil.toJson(redisConfig));
    }

    /**
     * 集群模式配置类
     * <p>
     * 用于配置Redis集群的节点信息和认证信息。
     * 支持两种方式指定节点：
     * 1. 通过nodes列表直接配置
     * 2. 通过nodeStr字符串配置
     */
    @Data
    public static class ClusterConfig {
        /**
         * 集群节点列表
         */
        private List<ClusterNode> nodes;

        /**
         * 集群节点字符串
         */
        private String nodeStr;

        /**
         * Redis集群密码
         */
        private String password;
    }

    /**
     * 哨兵模式配置类
     * <p>
     * 用于配置Redis哨兵模式的节点信息。
     * 支持两种方式指定节点：
     * 1. 通过nodes列表直接配置
     * 2. 通过nodeStr字符串配置
     */
    @Data
    public static class SentinelConfig {
        /**
         * 哨兵节点列表
         */
        private List<SentinelNode> nodes;

        /**
         * 哨兵节点字符串
         */
        private String nodeStr;

        /**
         * Redis哨兵密码
         */
        private String password;

        /**
         * 主节点名称
         * 在哨兵环境中用于标识监控的主节点
         */
        private String masterName;
    }

    /**
     * Redis节点配置类
     * <p>
     * 用于配置单个Redis节点的连接信息
     */
    @Data
    public static class ClusterNode {
        /**
         * 节点主机地址
         */
        private String host;

        /**
         * 节点端口号
         */
        private Integer port;
    }

    /**
     * 哨兵节点配置类
     * <p>
     * 用于配置单个哨兵节点的连接信息
     */
    @Data
    public static class SentinelNode {
        /**
         * 节点主机地址
         */
        private String host;
        /**
         * 节点端口号
         */
        private Integer port;
    }

    /**
     * Redis连接池配置类
     * <p>
     * 包含连接池的大小限制、空闲连接管理和等待时间设置。
     */
    @Data
    public static class Pool {
        /**
         * 最大活跃连接数
         * 控制同时可从池中分配的最大连接数
         */
        private Integer maxActive = 200;

        /**
         * 最大空闲连接数
         * 控制连接池中最大可以保持的空闲连接数
         */
        private Integer maxIdle = 10;

        /**
         * 最小空闲连接数
         * 控制连接池中保持的最小空闲连接数
         */
        private Integer minIdle = 0;

        /**
         * 获取连接时的最大等待时间
         */
        private Duration maxWait = Duration.ofMillis(500);
    }

}
