/*
 * Tracks one issued picture request: it keeps the request, the PictureTaker and the queue that
 * issued it, and owns the captureCompletion future, which markComplete completes with null so the
 * queue may issue its next request.
 */
package app.camera.capture;

import app.camera.dispatch.FutureAdapter;
import app.chain.ChainedFuture;
import app.futures.Completer;

// One capture in flight.
public class CaptureTracker {
    public final PictureRequest request;
    public boolean aborted;
    public final FutureAdapter captureCompletion;
    public Completer completer;
    public final ChainedFuture requestFuture = new ChainedFuture();
    public final PictureTaker callback;
    public final CaptureRequestQueue retryHandler;

    public CaptureTracker(PictureRequest request, PictureTaker callback, CaptureRequestQueue retryHandler) {
        this.request = request;
        this.callback = callback;
        this.retryHandler = retryHandler;
        // getFuture runs this lambda at once, so completer is set before the constructor returns.
        this.captureCompletion = FutureAdapter.getFuture(c -> {
            completer = c;
            return "CaptureCompleteFuture";
        });
    }

    public void markComplete() {
        completer.set(null);
    }
}
