package com.melnodex.core.thread;

public class ThreadUtils {

    public enum ExecutionMode {
        /** On a new background thread, started at once. */
        IMMEDIATELY
    }

    public static void run(ExecutionMode mode, Runnable runnable) {
        // Each call starts its own new thread; nothing is pooled or queued.
        new Thread(runnable).start();
    }
}
