/*
 * One eagerly built cached pool serves the whole process; threadSubmit runs each Runnable on an
 * idle or new thread and returns its Future for waiting or cancelling.
 */
package com.qualerix.glass.mobileapp.lib.base.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One shared pool for background work.
 */
public class ThreadPoolHelper {
    private static final ThreadPoolHelper INSTANCE = new ThreadPoolHelper();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static ThreadPoolHelper getInstance() {
        return INSTANCE;
    }

    public Future<?> threadSubmit(Runnable runnable) {
        return mExecutor.submit(runnable);
    }
}
