package fan.aiflow.boot.spring.boot.starter.redis;

import com.google.common.util.concurrent.Uninterruptibles;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.RedisStringCommands;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.types.Expiration;

/**
 * Redis条件等待器
 * <p>
 * 该类实现了基于Redis的条件等待机制，允许线程在指定条件满足之前进行阻塞。
 * <p>
 * 工作原理：
 * 1. 通过setIfAbsent原子操作设置条件状态
 * 2. 轮询检查Redis中的条件状态
 * 3. 条件满足时通知等待线程
 * 4. 超时后自动返回结果
 */
public class RedisBlocker {

    // Redis模板，用于操作Redis
    private final StringRedisTemplate stringRedisTemplate;

    // 轮询间隔（毫秒）
    private static final long POLLING_INTERVAL = 100;

    // 条件状态常量
    private static final String DONE = "done";

    /**
     * 构造函数
     * @param stringRedisTemplate Redis模板
     */
    public RedisBlocker(StringRedisTemplate stringRedisTemplate) {
        this.stringRedisTemplate = stringRedisTemplate;
    }

    /**
     * 等待条件满足
     * <p>
     * 该方法会：
     * 1. 设置条件状态键（如果不存在）
     * 2. 轮询检查条件状态
     * 3. 条件满足或超时时返回结果
     * 4. 清理条件状态键
     *
     * @param conditionKey 条件键
     * @param duration 等待时长
     * @return 条件是否满足
     */
    public boolean wait(String conditionKey, Duration duration) {
        // 原子操作：设置条件状态（如果不存在）
        boolean result = stringRedisTemplate.opsForValue()
                .setIfAbsent(getKey(conditionKey), "waiting", duration.toMillis(), TimeUnit.MILLISECONDS);

        // Only the caller that created the key polls. If the key already exists, whether held by
        // another wait or already set to done by notice, this returns false at once.
        if (result) {
            try {
                long timeoutMillis = duration.toMillis();
                long startTime = System.currentTimeMillis();
                
                // 轮询检查条件
                while (System.currentTimeMillis() - startTime < timeoutMillis) {
                    if (isConditionMet(conditionKey)) {
                        return true;
                    }
                    // Interrupts are ignored here, so a wait can run up to one 100 ms interval
                    // past the timeout.
                    Uninterruptibles.sleepUninterruptibly(POLLING_INTERVAL, TimeUnit.MILLISECONDS);
                }
            } finally {
                // 清理条件状态
                stringRedisTemplate.delete(getKey(conditionKey));
            }
        }
        return false;
    }

    /**
     * 通知条件满足
     * <p>
     * 当条件满足时，调用此方法设置条件状态为完成
     *
     * @param conditionKey 条件键
     */
    public void notice(String conditionKey) {
        // SET XX KEEPTTL: only a waiting key becomes done, keeping the waiter's expiry, and the
        // waiter's finally block then removes it. With no waiter nothing is written.
        stringRedisTemplate.execute((RedisCallback<Boolean>) connection -> connection.stringCommands().set(
                getKey(conditionKey).getBytes(StandardCharsets.UTF_8), DONE.getBytes(StandardCharsets.UTF_8),
                Expiration.keepTtl(), RedisStringCommands.SetOption.ifPresent()));
    }

    /**
     * 检查条件是否满足
     *
     * @param conditionKey 条件键
     * @return 条件是否满足
     */
    private boolean isConditionMet(String conditionKey) {
        String value = stringRedisTemplate.opsForValue().get(getKey(conditionKey));
        return DONE.equals(value);
    }

    /**
     * 生成Redis键
     *
     * @param conditionKey 条件键
     * @return 完整的Redis键
     */
    private static String getKey(String conditionKey) {
        // wait and notice must build the same key, so order42 becomes condition:order42.
        return "condition:" + conditionKey;
    }
}
