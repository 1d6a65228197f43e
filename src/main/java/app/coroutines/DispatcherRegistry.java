package app.coroutines;

import app.dispatchers.BackgroundDispatcher;

import java.util.concurrent.ForkJoinPool;

public final class DispatcherRegistry {
    public static final BackgroundDispatcher DEFAULT = new BackgroundDispatcher(ForkJoinPool.commonPool());
}
