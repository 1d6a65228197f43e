/*
 * Runs one of two deferred actions, chosen by kind, using first and second as its operands.
 */
package app.camera.dispatch;

import app.camera.capture.PictureRequest;
import app.fetch.FetchJob;
import app.futures.Completer;

// Kind 10 fails a picture request's result; kind 14 runs a fetch job into a Completer.
public final class TaskRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public TaskRunnable(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 10 takes the fetch branch.
        if (kind == 10) {
            ((PictureRequest) first).result.completeExceptionally((Throwable) second);
            return;
        }
        Completer completer = (Completer) second;
        try {
            completer.set(((FetchJob) first).call());
        } catch (Exception e) {
            // A failing call completes the Completer exceptionally instead of throwing out of run.
            completer.setException(e);
        }
    }
}
