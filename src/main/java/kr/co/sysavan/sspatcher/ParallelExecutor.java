/*
 * Runs tasks on a fixed pool of worker threads, three by default. Threads are named from a counter
 * shared across pools and get slightly below normal priority.
 */
package kr.co.sysavan.sspatcher;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 병렬 처리 전용 쓰레드 풀.
 *
 */
public class ParallelExecutor extends ThreadPoolExecutor {
    // If all threads are busy, incoming tasks wait in the queue.
    private static final int	CORE_POOL_SIZE = 3;
    private static final int	MAX_POOL_SIZE = 3;
    private static final long	KEEP_ALIVE_MILLIS = 0;

    public ParallelExecutor() {
        this(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_MILLIS);
    }
    
    public ParallelExecutor(int coreThreads, int maxThreads, long keepAliveMillis) {
        // With an unbounded queue the pool never grows past coreThreads and extra tasks wait, so a
        // maxThreads above coreThreads has no effect.
        super(coreThreads, maxThreads, keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory());
    }
    
    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Static, so numbers continue across every pool: the first default pool names its threads
         * #1 to #3, and the next starts at #4.
         */
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

        private final String namePrefix;

        public NamedThreadFactory() {
            this("SSThreadExecutor");
        }

        public NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, namePrefix + " #" + POOL_NUMBER.getAndIncrement());
            // Gives priority 4, one below the default of 5.
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }
}
