package com.sellatia.logsave.monitor;

import android.util.Log;

import com.sellatia.logsave.LogSaveManager;

import java.util.ArrayDeque;

/**
 * Times a method: start() at its top, end(path, method) at its end records the time in between
 * through LogSaveManager. Starts nest per thread; a start that never gets its end is dropped once
 * more than MAX_DEPTH starts are open on that thread.
 */
public final class MonitorTime {

    private static final int MAX_DEPTH = 64;

    private static final ThreadLocal<ArrayDeque<Long>> STARTS = new ThreadLocal<ArrayDeque<Long>>() {
        @Override
        protected ArrayDeque<Long> initialValue() {
            return new ArrayDeque<>();
        }
    };

    private MonitorTime() {
    }

    public static void start() {
        ArrayDeque<Long> starts = STARTS.get();
        if (starts.size() >= MAX_DEPTH) {
            starts.removeLast();
        }
        starts.push(System.nanoTime());
    }

    /**
     * Ends the latest open start on this thread; an end with no start records nothing.
     */
    public static void end(String path, String method) {
        Long start = STARTS.get().poll();
        if (start == null) {
            return;
        }
        long costMs = (System.nanoTime() - start) / 1000000L;
        LogSaveManager.getInstance().record(Log.DEBUG, path, method + " cost:" + costMs + "ms");
    }
}
