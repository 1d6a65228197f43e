/*
 * Wraps one CompletableFuture; set and setException return false when the future is already done,
 * so only the first completion counts.
 */
package app.futures;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

// Completes one future.
public class Completer {
    public final CompletableFuture future;

    public Completer(CompletableFuture future) {
        this.future = future;
    }

    public boolean set(Object value) {
        return future.complete(value);
    }

    public boolean setException(Throwable t) {
        return future.completeExceptionally(t);
    }

    // The listener runs on the executor if the future is cancelled.
    public void addCancellationListener(Runnable listener, Executor executor) {
        future.whenComplete((v, e) -> {
            // whenComplete fires on any completion, so this check keeps normal and failed results
            // from running the listener.
            if (future.isCancelled()) {
                executor.execute(listener);
            }
        });
    }
}
