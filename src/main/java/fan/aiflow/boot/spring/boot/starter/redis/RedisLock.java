/*
 * Implements a lock on Redis through one StringRedisTemplate, where a lock is a string key created
 * only if it is absent and the key's value names the holder. The uniqId methods store the caller's
 * id with a millisecond expiry and release through a Lua compare-and-delete, so only the matching
 * holder removes the key. The LockService methods use the key itself as the value. The Function
 * overloads take the lock, run the action with the outcome, and release in finally when the lock
 * was taken. The blocking variants poll in 100 ms steps and spend a sleep budget equal to the
 * given milliseconds.
 */
package fan.aiflow.boot.spring.boot.starter.redis;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Uninterruptibles;

import fan.aiflow.mq.lock.LockService;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;

/**
 * Redis 锁的实现类.
 */
public class RedisLock implements LockService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Poll step in milliseconds for both blocking loops. The loops count their budget in these
     * steps rather than by clock time, so time spent in Redis calls is not counted.
     */
    private static final int SLEEP_INTERVAL = 100;

    private final StringRedisTemplate stringRedisTemplate;

    public RedisLock(StringRedisTemplate stringRedisTemplate) {
        this.stringRedisTemplate = stringRedisTemplate;
    }

    /**
     * 尝试获取锁, 立刻返回
     */
    public Boolean tryLock(String key, String uniqId, int expireMilliseconds) {
        // Maps to SET key value NX PX, so creating the key and setting its expiry happen in one
        // command. A null reply is treated as failure.
        Boolean success = stringRedisTemplate.opsForValue()
                .setIfAbsent(key, uniqId, expireMilliseconds, TimeUnit.MILLISECONDS);
        return Objects.nonNull(success) && success;
    }

    /**
     * 带锁的函数执行
     */
    public <T> T tryLock(String key, String uniqId, int expireMilliseconds, Function<Boolean, T> action) {
        if (tryLock(key, uniqId, expireMilliseconds)) {
            try {
                // The action learns it holds the lock. Release runs even if the action throws, and
                // it only removes the key while the key still holds uniqId.
                return action.apply(true);
            } finally {
                releaseLock(key, uniqId);
            }
        } else {
            // A failed attempt still runs the action, passing false, and nothing is released.
            return action.apply(false);
        }
    }

    /**
     * 尝试获取锁, 阻塞尝试
     */
    public boolean tryBlockLock(String key, String uniqId, int expireMilliseconds) {
        // Counts the milliseconds slept. With expireMilliseconds 250, attempts happen after 0,
        // 100, 200 and 300 ms of sleep, and the fourth returns false because 300 >= 250. With 0, a
        // single attempt is made.
        int sleepMilliseconds = 0;
        while (true) {
            boolean getLockSuccess = tryLock(key, uniqId, expireMilliseconds);
            if (getLockSuccess) {
                return true;
            }
            if (sleepMilliseconds >= expireMilliseconds) {
                return false;
            }
            sleepMilliseconds = sleepMilliseconds + SLEEP_INTERVAL;
            Uninterruptibles.sleepUninterruptibly(SLEEP_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 阻塞尝试获得锁并自动释放锁
     */
    public <T> T tryBlockLock(String key, String uniqId, int expireMilliseconds, Function<Boolean, T> action) {
        // The same value serves as both the wait budget and the lock's expiry.
        if (tryBlockLock(key, uniqId, expireMilliseconds)) {
            try {
                return action.apply(true);
            } finally {
                releaseLock(key, uniqId);
            }
        } else {
            return action.apply(false);
        }
    }

    /**
     * 运行时, 锁是否被占用
     */
    public boolean isLock(String key) {
        // Any non-empty value counts as held, whichever caller set it.
        String result = stringRedisTemplate.opsForValue().get(key);
        return StringUtils.isNotEmpty(result);
    }

    /**
     * 等待锁被释放, 超时返回 false
     */
    public boolean waitUntilGetLock(String key, int expireMilliseconds) {
        // Only watches the key and does not take it. True is returned as soon as the key is absent
        // or empty, so another client can still set the key right after.
        int sleepMilliseconds = 0;
        while (true) {
            boolean isLock = isLock(key);
            if (isLock) {
                if (sleepMilliseconds >= expireMilliseconds) {
                    logger.info("redis lock wait unlock expired {} {}", key, expireMilliseconds);
                    return false;
                }
                sleepMilliseconds = sleepMilliseconds + SLEEP_INTERVAL;
                Uninterruptibles.sleepUninterruptibly(SLEEP_INTERVAL, TimeUnit.MILLISECONDS);
            } else {
                return true;
            }
        }
    }

    /**
     * 释放锁, 调用 lua, 判断是本服务实例所持有锁时, 再做解锁操作
     */
    public boolean releaseLock(String key, String uniqId) {
        // GET and DEL run inside one script, so the key cannot change between the comparison and
        // the delete. DEL returns 1 when it removed the key, and the script returns 0 on a
        // mismatch or a missing key.
        String luaScript = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";
        RedisScript<Long> script = new DefaultRedisScript<>(luaScript, Long.class);
        Long result = stringRedisTemplate.execute(script, Lists.newArrayList(key), uniqId);
        logger.info("release lock key {} uniqId {} result {} ", key, uniqId, result);
        return Objects.equals(result, 1L);
    }


    @Override
    public boolean lock(String key) {
        // No expiry is set, so the key stays until unlock deletes it.
        Boolean success = stringRedisTemplate.opsForValue()
                .setIfAbsent(key, key);
        return Objects.nonNull(success) && success;
    }

    @Override
    public boolean lock(String key, long expire) {
        Boolean success = stringRedisTemplate.opsForValue()
                .setIfAbsent(key, key, expire, TimeUnit.MILLISECONDS);
        return Objects.nonNull(success) && success;
    }

    @Override
    public boolean lock(String key, long expire, TimeUnit timeUnit) {
        Boolean success = stringRedisTemplate.opsForValue()
                .setIfAbsent(key, key, expire, timeUnit);
        return Objects.nonNull(success) && success;
    }

    @Override
    public boolean unlock(String key) {
        // Uses the same compare-and-delete as releaseLock, with the key as its own expected value
        // to match what the lock methods store.
        String luaScript = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";
        RedisScript<Long> script = new DefaultRedisScript<>(luaScript, Long.class);
        Long result = stringRedisTemplate.execute(script, Lists.newArrayList(key), key);
        logger.info("release lock key {} uniqId {} result {} ", key, key, result);
        return Objects.equals(result, 1L);
    }

}
