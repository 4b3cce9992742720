package com.igaworks.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadRunner {
	
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Runs r inline unless the caller is badThread, in which case it runs on a pooled thread and
     * this call returns at once.
     */
    public static void runButNotOn(Runnable r, Thread badThread) {
        final Thread curT = Thread.currentThread();
        if (curT==badThread) {
            // On the wrong thread - start!
            executor.submit(r);
        } else {
            // Not on the bad thread, safe to run
            r.run();
        }
    }

	
}
