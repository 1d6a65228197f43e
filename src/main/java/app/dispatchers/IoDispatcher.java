/*
 * A shared dispatcher backed by the cached-thread-pool I/O executor.
 */
package app.dispatchers;

import app.executors.ExecutorHelper;

public final class IoDispatcher {
    public static final BackgroundDispatcher INSTANCE = new BackgroundDispatcher(ExecutorHelper.ioExecutor());
}
