/*
 * Runs submitted tasks one at a time, in submission order, on a single worker thread that a custom
 * factory creates on first use. The factory records each thread it makes, so getThread and
 * setThreadPriority act on the latest worker, while threadPriority also applies to threads made
 * later.
 */
package kr.co.sysavan.sspatcher;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

// 스레드 하나로 작업을 순서대로 실행하며, 마지막으로 만든 스레드를 갖고 있다.
public class NamedThreadPool extends ThreadPoolExecutor {
    private static final int	CORE_POOL_SIZE = 1;
    private static final int	MAX_POOL_SIZE = 1;
    /**
     * Keep-alive applies only to threads above the core size, which sizes of one rule out, so the
     * worker stays once started.
     */
    private static final int	KEEP_ALIVE_SECONDS = 10;

    private Thread thread = null;
    private int threadPriority = Thread.NORM_PRIORITY;
    
    public NamedThreadPool() {
        super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        
        // 번호가 붙은 이름으로 스레드를 만든다.
        setThreadFactory(new ThreadFactory() {
            // The counter belongs to this pool's factory, so numbering starts at #1 in each pool.
            private final AtomicInteger threadCounter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                thread = new Thread(runnable, "SSOneThreadExecutor #" + threadCounter.getAndIncrement());
                thread.setPriority(threadPriority);
                return thread;
            }
        });
    }
    
    public NamedThreadPool(String threadName) {
        super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        
        setThreadName(threadName);
    }

    private void setThreadName(final String threadName) {
        // 주어진 이름으로 스레드를 만든다.
        setThreadFactory(new ThreadFactory() {

            @Override
            public Thread newThread(Runnable runnable) {
                thread = new Thread(runnable, threadName);
                thread.setPriority(threadPriority);
                return thread;
            }
        });
    }
    
    /**
     * Null until the first task has caused a thread to be made.
     */
    public Thread getThread() {
        return thread;
    }

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
        if(this.thread != null) thread.setPriority(this.threadPriority);
    }
}
