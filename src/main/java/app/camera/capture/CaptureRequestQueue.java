/*
 * Feeds picture requests to the PictureTaker one at a time: a new request starts only when the
 * queue is not paused and the current tracker's completion future is done, a future that
 * CaptureTracker.markComplete completes.
 */
package app.camera.capture;

import java.util.ArrayDeque;

// Issues picture requests one at a time to the picture taker.
public class CaptureRequestQueue {
    public boolean paused;
    public CaptureTracker currentTracker;
    public final ArrayDeque requests = new ArrayDeque();
    public final PictureTaker pictureTaker;
    public int lastRequestId;

    public CaptureRequestQueue(PictureTaker pictureTaker) {
        this.pictureTaker = pictureTaker;
    }

    public void issueNextRequest() {
        if (paused || (currentTracker != null && !currentTracker.captureCompletion.future.isDone())) {
            return;
        }
        PictureRequest request = (PictureRequest) requests.poll();
        if (request == null) {
            return;
        }
        currentTracker = new CaptureTracker(request, pictureTaker, this);
        // Ids start at 1, since lastRequestId begins at 0, and rise by one for each issued
        // request.
        pictureTaker.currentRequest = new PendingCapture(++lastRequestId, currentTracker);
    }

    public void retryRequest(PictureRequest request) {
        // A retried request goes to the front, so it runs before any newer request.
        requests.addFirst(request);
        issueNextRequest();
    }
}
