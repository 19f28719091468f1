/*
 * Runs background runnables on one lazily created, process-wide fixed pool: getInstance builds it
 * once and execute queues each task on it.
 */
package com.sellatia.cpa.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared pool for background work (database access, file work, delays).
 */
public class ThreadPoolUtils {

    private static volatile ThreadPoolUtils instance;

    /**
     * The pool has max(4, cores) threads, so 8 cores give 8 threads and 2 cores still give 4;
     * further tasks wait in the queue.
     */
    private final ExecutorService executor =
            Executors.newFixedThreadPool(Math.max(4, Runtime.getRuntime().availableProcessors()));

    private ThreadPoolUtils() {
    }

    public static ThreadPoolUtils getInstance() {
        // The volatile field lets threads that skip the lock see a fully built instance.
        if (instance == null) {
            synchronized (ThreadPoolUtils.class) {
                if (instance == null) {
                    instance = new ThreadPoolUtils();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
