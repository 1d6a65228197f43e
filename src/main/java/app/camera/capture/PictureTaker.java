/*
 * Receives outcomes for the capture the queue last set: an image completes that request's result,
 * then marks its tracker complete.
 */
package app.camera.capture;

import app.camera.dispatch.CameraImage;
import app.camera.dispatch.CaptureException;

public class PictureTaker {
    public Object currentRequest;

    public void onImageAcquired(CameraImage image) {
        CaptureTracker tracker = ((PendingCapture) currentRequest).tracker;
        tracker.request.result.complete(image);
        tracker.markComplete();
    }

    public void onCaptureFailure(CaptureException exception) {
        currentRequest = null;
    }
}
