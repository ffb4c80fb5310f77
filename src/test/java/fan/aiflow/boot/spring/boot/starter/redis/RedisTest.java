/*
 * Tests the Redis helpers against running servers. RedisTemplateBuilder turns a JSON config into a
 * StringRedisTemplate for sentinel or cluster mode. RedisLock is tested for ownership and for
 * plain and blocking locks, and RedisBlocker for waking on notice and for timing out. Both
 * templates are built once for all tests and their Lettuce factories destroyed at the end; each
 * test works on fresh random keys.
 */
package fan.aiflow.boot.spring.boot.starter.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.util.concurrent.Uninterruptibles;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Runs against the Redis sentinel set-up and cluster started by stubs/services.
 */
class RedisTest {

    /**
     * modelType is spelled SENTINEL here and cluster below, and both must work; timeout is an
     * ISO-8601 duration of five seconds.
     */
    static final String SENTINEL = "{\"modelType\":\"SENTINEL\",\"sentinelConfig\":{\"masterName\":\"aflow\","
            + "\"nodes\":[{\"host\":\"127.0.0.1\",\"port\":26379}]},\"timeout\":\"PT5S\"}";
    /**
     * Cluster nodes are given both as a nodeStr list and as a nodes array; pool sets maxActive to
     * 4.
     */
    static final String CLUSTER = "{\"modelType\":\"cluster\",\"clusterConfig\":{\"nodeStr\":\"127.0.0.1:17001,127.0.0.1:17002\","
            + "\"nodes\":[{\"host\":\"127.0.0.1\",\"port\":17003}]},\"pool\":{\"maxActive\":4}}";

    static StringRedisTemplate sentinel;
    static StringRedisTemplate cluster;

    @BeforeAll
    static void build() {
        sentinel = RedisTemplateBuilder.build(SENTINEL);
        cluster = RedisTemplateBuilder.build(CLUSTER);
    }

    /**
     * The casts assume the builder creates Lettuce factories; destroying them closes their
     * connections once all tests are done.
     */
    @AfterAll
    static void close() {
        ((LettuceConnectionFactory) sentinel.getConnectionFactory()).destroy();
        ((LettuceConnectionFactory) cluster.getConnectionFactory()).destroy();
    }

    /**
     * A UUID under the test: prefix, so tests and repeated runs do not share keys.
     */
    static String key() {
        return "test:" + UUID.randomUUID();
    }

    @Test
    void templatesFromSentinelAndClusterConfigWork() {
        // The same set-and-get round trip on both templates, with a one-minute expiry so leftover
        // keys go away.
        for (StringRedisTemplate template : new StringRedisTemplate[]{sentinel, cluster}) {
            String key = key();
            template.opsForValue().set(key, "v", Duration.ofMinutes(1));
            assertEquals("v", template.opsForValue().get(key));
        }
        // A config naming SINGLE is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> RedisTemplateBuilder.build("{\"modelType\":\"SINGLE\"}"));
    }

    @Test
    void lockBelongsToItsOwner() {
        RedisLock lock = new RedisLock(sentinel);
        String key = key();
        assertTrue(lock.tryLock(key, "a", 60_000));
        // Owner b fails while a holds the key; the callback overload passes that false to the
        // function and returns its result, busy.
        assertFalse(lock.tryLock(key, "b", 60_000));
        assertEquals("busy", lock.tryLock(key, "b", 60_000, got -> got ? "ran" : "busy"));
        // Release compares the owner value, so b cannot free a's lock, and the key stays locked.
        assertFalse(lock.releaseLock(key, "b"));
        assertTrue(lock.isLock(key));
        // tryLock with another uniqId is not what unlock removes
        assertFalse(lock.unlock(key));
        // Only the owner a can free the key, after which isLock reports it free.
        assertTrue(lock.releaseLock(key, "a"));
        assertFalse(lock.isLock(key));

        // Lock without an owner: lock with a one-minute lease succeeds, a second lock fails,
        // unlock frees the key, and waitUntilGetLock with 100 then gets it again.
        assertTrue(lock.lock(key, 1, TimeUnit.MINUTES));
        assertFalse(lock.lock(key));
        assertTrue(lock.unlock(key));
        assertTrue(lock.waitUntilGetLock(key, 100));
    }

    @Test
    void blockLockWaitsForTheHolder() {
        RedisLock lock = new RedisLock(sentinel);
        String key = key();
        assertTrue(lock.tryLock(key, "holder", 60_000));
        // With a wait of 300 the waiter gives up, since holder keeps the key for 60_000.
        assertFalse(lock.tryBlockLock(key, "waiter", 300));
        // Frees the lock from another thread after 300 ms, so the waiter below gets it within its
        // 5_000 limit and the function yields got.
        CompletableFuture.runAsync(() -> {
            Uninterruptibles.sleepUninterruptibly(300, TimeUnit.MILLISECONDS);
            lock.releaseLock(key, "holder");
        });
        assertEquals("got", lock.tryBlockLock(key, "waiter", 5_000, got -> got ? "got" : "timeout"));
        // The key is free again, so the callback form released the lock after its function
        // returned.
        assertFalse(lock.isLock(key));
    }

    @Test
    void blockerWakesOnNoticeAndTimesOut() {
        RedisBlocker blocker = new RedisBlocker(cluster);
        String condition = key();
        CompletableFuture.runAsync(() -> {
            // notice once the waiter has set its key; a notice before the wait makes it return false
            while (!Boolean.TRUE.equals(cluster.hasKey("condition:" + condition))) {
                Uninterruptibles.sleepUninterruptibly(50, TimeUnit.MILLISECONDS);
            }
            blocker.notice(condition);
        });
        // True once the notice from the thread above arrives; a condition nobody notices gives
        // false after 300 ms.
        assertTrue(blocker.wait(condition, Duration.ofSeconds(5)));
        assertFalse(blocker.wait(key(), Duration.ofMillis(300)));

        // a notice with no waiter leaves no key behind to block later waits
        String early = key();
        blocker.notice(early);
        assertFalse(cluster.hasKey("condition:" + early));
    }
}
