/*
 * Pulls images from an upstream source into a queue guarded by one lock, and serves them either
 * oldest first or newest only.
 */
package app.camera.dispatch;

import app.camera.impl.ImageSource;

import java.util.ArrayDeque;

// Queues the images that its upstream makes available.
public class QueuedImageReader implements ImageSource {
    public final Object lock = new Object();
    public int pendingCount;
    public final ArrayDeque images = new ArrayDeque();

    public void onImageAvailable(ImageSource upstream) {
        CameraImage image = upstream.acquireNextImage();
        synchronized (lock) {
            // The count drops for every callback, including one where upstream returned no image.
            pendingCount--;
            if (image != null) {
                images.add(image);
            }
        }
    }

    // The newest image; older queued ones are closed.
    @Override
    public CameraImage acquireLatestImage() {
        synchronized (lock) {
            // Everything but the newest image is closed: three queued images leave two closed and
            // one returned, and an empty queue returns null.
            while (images.size() > 1) {
                ((CameraImage) images.poll()).close();
            }
            return (CameraImage) images.poll();
        }
    }

    @Override
    public CameraImage acquireNextImage() {
        synchronized (lock) {
            return (CameraImage) images.poll();
        }
    }
}
