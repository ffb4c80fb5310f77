/*
 * Thread factory that numbers its threads. The counter is atomic, so concurrent calls never get
 * the same number.
 */
package fan.aiflow.mq.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads are named name-1, name-2, ... and made daemon as asked.
 */
public class NamedThreadFactory implements ThreadFactory {

    /**
     * Starts at 0 and is incremented before use, so the first thread of a factory named mq is
     * mq-1.
     */
    private final AtomicInteger count = new AtomicInteger();
    private final String name;
    private final boolean daemon;

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        thread.setDaemon(daemon);
        return thread;
    }
}
