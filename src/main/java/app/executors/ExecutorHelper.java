/*
 * Supplies one shared cached thread pool for I/O, and a direct executor that runs each task
 * inline.
 */
package app.executors;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorHelper {
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    public static Executor ioExecutor() {
        return IO;
    }

    // Runs the task on the calling thread.
    public static Executor directExecutor() {
        return Runnable::run;
    }
}
