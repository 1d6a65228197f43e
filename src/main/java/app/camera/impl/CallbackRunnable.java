/*
 * Cancellation cleanup for a StreamUpdateCallback; it holds a done flag along with that callback's
 * builder.
 */
package app.camera.impl;

import app.camera.video.StreamUpdateCallback;

import java.util.concurrent.atomic.AtomicBoolean;

// Kind 11: on cancellation, removes the stream-update callback unless it has already acted.
public final class CallbackRunnable implements Runnable {
    public final AtomicBoolean done;
    public final SessionConfigBuilder builder;
    public final StreamUpdateCallback callback;

    public CallbackRunnable(AtomicBoolean done, SessionConfigBuilder builder, StreamUpdateCallback callback, int kind) {
        this.done = done;
        this.builder = builder;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Whoever sets the flag first, this runnable or a callback holding the same flag, acts;
        // the other then does nothing.
        if (done.compareAndSet(false, true)) {
            builder.captureConfigBuilder.captureCallbacks.remove(callback);
        }
    }
}
