/*
 * Pairs the queue's request id with the tracker for that capture.
 */
package app.camera.capture;

public class PendingCapture {
    public final int requestId;
    public final CaptureTracker tracker;

    public PendingCapture(int requestId, CaptureTracker tracker) {
        this.requestId = requestId;
        this.tracker = tracker;
    }
}
