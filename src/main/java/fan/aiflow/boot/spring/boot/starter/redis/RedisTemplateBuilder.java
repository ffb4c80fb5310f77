/*
 * Builds a StringRedisTemplate from a JSON configuration string, outside Spring's bean lifecycle.
 * build parses the JSON into RedisConfig. createConnectionFactory then picks a cluster or sentinel
 * Lettuce factory by model type, and both kinds share the client configuration from
 * createClientConfig for timeouts, threads, reconnect and pooling. Nothing here is
 * container-managed, so the factory and the template are initialised by hand with
 * afterPropertiesSet before use. Blank input, or JSON that JsonUtil.of turns into null, yields
 * null rather than an exception.
 */
package fan.aiflow.boot.spring.boot.starter.redis;

import fan.aiflow.client.open.util.JsonUtil;
import fan.aiflow.mq.constant.CommonConstants;

import io.lettuce.core.ClientOptions;
import io.lettuce.core.resource.ClientResources;
import io.lettuce.core.resource.DefaultClientResources;

import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.compress.utils.Sets;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.data.redis.connection.RedisClusterConfiguration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.RedisSentinelConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceClientConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettucePoolingClientConfiguration;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

public class RedisTemplateBuilder {

    public static StringRedisTemplate build(String redisConfig) {
        // Callers get null, not an exception, when no configuration is given.
        if (StringUtils.isBlank(redisConfig)) {
            return null;
        }

        RedisConfig config = JsonUtil.of(redisConfig, RedisConfig.class);
        if (Objects.isNull(config)) {
            return null;
        }

        RedisConnectionFactory connectionFactory = createConnectionFactory(config);
        StringRedisTemplate template = new StringRedisTemplate(connectionFactory);
        // Keys, values, hash keys and hash values are all written and read as plain strings.
        template.setKeySerializer(new StringRedisSerializer());
        template.setValueSerializer(new StringRedisSerializer());
        template.setHashKeySerializer(new StringRedisSerializer());
        template.setHashValueSerializer(new StringRedisSerializer());
        // Must run after the serializers are set, because it validates the template and fills in
        // the defaults a container would otherwise apply.
        template.afterPropertiesSet();

        return template;
    }

    private static RedisConnectionFactory createConnectionFactory(RedisConfig config) {
        LettuceClientConfiguration clientConfig = createClientConfig(config);
        LettuceConnectionFactory connectionFactory = null;

        // The model type match ignores case, so "cluster" also works. Any other value, null
        // included, ends in IllegalArgumentException, so a single-node setup is not accepted here.
        if ("CLUSTER".equalsIgnoreCase(config.getModelType())) {
            connectionFactory = createClusterConnectionFactory(config.getClusterConfig(), clientConfig);
        } else if ("SENTINEL".equalsIgnoreCase(config.getModelType())) {
            connectionFactory = createSentinelConnectionFactory(config.getSentinelConfig(), clientConfig);
        } else {
            throw new IllegalArgumentException("Unsupported Redis model type: " + config.getModelType());
        }

        // 手动初始化
        if (Objects.nonNull(connectionFactory)) {
            // Creates the Lettuce client; without this call the factory cannot hand out
            // connections.
            connectionFactory.afterPropertiesSet();
        }
        return connectionFactory;
    }

    private static LettuceClientConfiguration createClientConfig(RedisConfig config) {
        // Each call makes new client resources with 4 I/O threads and 4 computation threads, so
        // every built template has its own thread pools.
        ClientResources clientResources = DefaultClientResources.builder()
                .ioThreadPoolSize(4)
                .computationThreadPoolSize(4)
                .build();

        ClientOptions clientOptions = ClientOptions.builder()
                .autoReconnect(true)
                .build();

        if (Objects.isNull(config.getPool())) {
            // Without pool settings the pooling builder is still used, falling back to its default
            // pool config. Timeout and options are the same as on the pooled path.
            return LettucePoolingClientConfiguration.builder()
                    .commandTimeout(config.getTimeout())
                    .shutdownTimeout(Duration.ZERO)
                    .clientResources(clientResources)
                    .clientOptions(clientOptions)
                    .build();
        }

        RedisConfig.Pool pool = config.getPool();
        GenericObjectPoolConfig<?> poolConfig = new GenericObjectPoolConfig<>();
        // The pool fields map onto commons-pool: maxActive becomes maxTotal, and maxIdle, minIdle
        // and maxWait map to the settings of the same name.
        poolConfig.setMaxTotal(pool.getMaxActive());
        poolConfig.setMaxIdle(pool.getMaxIdle());
        poolConfig.setMinIdle(pool.getMinIdle());
        poolConfig.setMaxWait(pool.getMaxWait());

        return LettucePoolingClientConfiguration.builder()
                .commandTimeout(config.getTimeout())
                .shutdownTimeout(Duration.ZERO)
                .poolConfig(poolConfig)
                .clientResources(clientResources)
                .clientOptions(clientOptions)
                .build();
    }

    private static LettuceConnectionFactory createClusterConnectionFactory(RedisConfig.ClusterConfig clusterConfig,
                                                                           LettuceClientConfiguration clientConfig) {
        // Nodes from the comma-separated string come first and the structured host and port list
        // is appended, so both forms can be given together, and duplicates are kept. For example,
        // nodeStr "hostA:7000,hostB:7001" plus a node hostC with port 7002 gives hostA:7000,
        // hostB:7001, hostC:7002.
        List<String> nodes = Lists.newArrayList();

        // 逗号分割的节点字符串
        if (StringUtils.isNotBlank(clusterConfig.getNodeStr())) {
            List<String> nodeList = CommonConstants.SPLITTER_COMMA.splitToList(clusterConfig.getNodeStr());
            nodes.addAll(nodeList);
        }

        // 列表格式的节点转换
        if (CollectionUtils.isNotEmpty(clusterConfig.getNodes())) {
            nodes.addAll(clusterConfig.getNodes().stream()
                    .map(node -> node.getHost() + ":" + node.getPort())
                    .collect(Collectors.toList()));
        }

        // The cluster configuration parses each entry as host:port, so every entry needs a port.
        RedisClusterConfiguration clusterConfiguration = new RedisClusterConfiguration(nodes);

        // An empty password counts as none and is not set.
        if (clusterConfig.getPassword() != null && !clusterConfig.getPassword().isEmpty()) {
            clusterConfiguration.setPassword(clusterConfig.getPassword());
        }

        return new LettuceConnectionFactory(clusterConfiguration, clientConfig);
    }

    private static LettuceConnectionFactory createSentinelConnectionFactory(RedisConfig.SentinelConfig sentinelConfig,
                                                                            LettuceClientConfiguration clientConfig) {
        // A set is used here, unlike the cluster list, so a node that appears both in the string
        // and in the list is kept once.
        Set<String> nodes = Sets.newHashSet();

        // 逗号分割的节点字符串
        if (StringUtils.isNotBlank(sentinelConfig.getNodeStr())) {
            List<String> nodeList = CommonConstants.SPLITTER_COMMA.splitToList(sentinelConfig.getNodeStr());
            nodes.addAll(nodeList);
        }

        // 列表格式的节点转换
        if (CollectionUtils.isNotEmpty(sentinelConfig.getNodes())) {
            nodes.addAll(sentinelConfig.getNodes().stream()
                    .map(node -> node.getHost() + ":" + node.getPort())
                    .collect(Collectors.toList()));
        }

        RedisSentinelConfiguration sentinelConfiguration =
                new RedisSentinelConfiguration(sentinelConfig.getMasterName(), nodes);

        if (sentinelConfig.getPassword() != null && !sentinelConfig.getPassword().isEmpty()) {
            sentinelConfiguration.setPassword(sentinelConfig.getPassword());
        }

        return new LettuceConnectionFactory(sentinelConfiguration, clientConfig);
    }

}
