package app.dispatchers;

import java.util.concurrent.Executor;

// Runs blocks on an executor.
public class BackgroundDispatcher {
    public final Executor executor;

    public BackgroundDispatcher(Executor executor) {
        this.executor = executor;
    }
}
