/*
 * Binds a BackgroundDispatcher to a scope; launch hands each block straight to that dispatcher's
 * executor, so threading and ordering follow that executor.
 */
package app.coroutines;

import app.dispatchers.BackgroundDispatcher;

// A scope: blocks launched in it run on its dispatcher.
public class CoroutineLauncher {
    public final BackgroundDispatcher dispatcher;

    public CoroutineLauncher(BackgroundDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public static CoroutineLauncher createScope(BackgroundDispatcher dispatcher) {
        return new CoroutineLauncher(dispatcher);
    }

    public static void launch(CoroutineLauncher scope, Runnable block) {
        scope.dispatcher.executor.execute(block);
    }
}
