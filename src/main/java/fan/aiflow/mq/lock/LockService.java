package fan.aiflow.mq.lock;

import java.util.concurrent.TimeUnit;

/**
 * Locks are named by a string key, and each call's boolean result reports whether it took effect.
 */
public interface LockService {
	boolean lock(String key);

	boolean lock(String key, long expireTime);

	boolean lock(String key, long expireTime, TimeUnit timeUnit);

	boolean unlock(String key);
}
