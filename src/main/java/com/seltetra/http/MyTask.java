package com.seltetra.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyTask {
    private static final ExecutorService sPool = Executors.newCachedThreadPool();
    private static final ExecutorService sSerial = Executors.newSingleThreadExecutor();

    /**
     * Runs the task off the main thread; serial tasks run one after another on one worker.
     */
    public static void runInBackground(Runnable task, boolean serial) {
        (serial ? sSerial : sPool).execute(task);
    }
}
