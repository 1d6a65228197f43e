/*
 * Runnable that copies a controller's pending session config into its applied config and then
 * completes the completer with null.
 */
package app.sessiontasks;

import app.camera.session.SessionController;
import app.futures.Completer;

// Kind 2: applies the controller's session config, then completes.
public final class SessionTask implements Runnable {
    public final SessionController controller;
    public final Completer completer;

    public SessionTask(SessionController controller, Completer completer, int kind) {
        this.controller = controller;
        this.completer = completer;
    }

    @Override
    public void run() {
        // Applying the config before completing means anyone waiting on the completer already sees
        // the new applied config.
        controller.appliedConfig = controller.sessionConfig;
        completer.set(null);
    }
}
