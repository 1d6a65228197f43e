/*
 * Exercises still capture (request queue, picture taker, queued readers and image forwarder)
 * through MultiTaskHandler image callbacks. Each request runs its callbacks inline, and upstream
 * is a queue of images that tests fill by hand, so leaving it empty yields no image. Handler mode
 * 1 feeds a queued reader, 2 the picture taker and 0 the forwarder.
 */
package app;

import static org.junit.Assert.*;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.ImageWriter;

import app.camera.capture.CaptureRequestQueue;
import app.camera.capture.CaptureTracker;
import app.camera.capture.PendingCapture;
import app.camera.capture.PictureRequest;
import app.camera.capture.PictureTaker;
import app.camera.dispatch.CameraImage;
import app.camera.dispatch.CaptureUseCase;
import app.camera.dispatch.MultiTaskHandler;
import app.camera.dispatch.QueuedImageReader;
import app.camera.impl.ImageSource;
import app.camera.impl.SessionSetup;
import app.camera.impl.StreamResolution;
import app.camera.session.CameraController;
import app.camera.writer.ImageForwarder;

import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    PictureTaker taker = new PictureTaker();
    CaptureRequestQueue queue = new CaptureRequestQueue(taker);
    QueuedImageReader upstream = new QueuedImageReader();
    /**
     * One 4x4 frame that the tests share as the image a capture receives.
     */
    CameraImage image = new CameraImage(new FakeImage(4, 4), 0);

    PictureRequest request(int retries) {
        PictureRequest request = new PictureRequest();
        request.remainingRetries = retries;
        request.callbackExecutor = Runnable::run;
        queue.requests.add(request);
        // Issuing starts the request at once, so taker.currentRequest and queue.currentTracker
        // refer to it when this returns.
        queue.issueNextRequest();
        return request;
    }

    int currentId() {
        // Each issue of a request gets a fresh requestId, so a changed id shows that a retry was
        // issued.
        return ((PendingCapture) taker.currentRequest).requestId;
    }

    CaptureUseCase boundCapture() {
        CaptureUseCase capture = new CaptureUseCase();
        capture.camera = new CameraController("0", Runnable::run);
        capture.attachedStreamSpec = new StreamResolution();
        capture.requestQueue = queue;
        return capture;
    }

    @Test
    public void captureErrorAbortsRebuildsAndRetries() {
        CaptureUseCase capture = boundCapture();
        PictureRequest request = request(2);
        CaptureTracker tracker = queue.currentTracker;
        int id = currentId();
        SessionSetup setup = capture.createPipeline(null, null, null).build();
        setup.errorListener.onError(setup);
        assertTrue(tracker.aborted && tracker.requestFuture.isCancelled() && tracker.captureCompletion.future.isDone());
        // Aborting on a session error spends no retry: the count stays 2 while the same request is
        // issued again under a new tracker and id.
        assertEquals(2, request.remainingRetries);
        assertNotNull(capture.captureSessionBuilder);
        assertSame(capture.sessionConfigs.get(0), capture.camera.attachedConfigs.get(capture.toString()));
        // The queue must be running again after the rebuild, not left paused.
        assertFalse(queue.paused);
        assertSame(request, queue.currentTracker.request);
        assertNotSame(tracker, queue.currentTracker);
        assertNotEquals(id, currentId());
    }

    @Test
    public void completedCaptureIsNotAbortedAndUnboundIgnores() {
        CaptureUseCase capture = boundCapture();
        PictureRequest request = request(2);
        CaptureTracker tracker = queue.currentTracker;
        // The image arrives first, so the capture is complete before any error.
        taker.onImageAcquired(image);
        // Without a camera the use case is unbound, and the error leaves sessionConfigs null.
        capture.camera = null;
        capture.createPipeline(null, null, null).build().errorListener.onError(null);
        assertNull(capture.sessionConfigs);
        capture.camera = new CameraController("0", Runnable::run);
        capture.createPipeline(null, null, null).build().errorListener.onError(null);
        // A capture that already finished is neither aborted nor cancelled by a later error.
        assertFalse(tracker.aborted || tracker.requestFuture.isCancelled());
        assertSame(image, request.result.getNow(null));
    }

    @Test
    public void queuedReaderTakesNextImage() {
        QueuedImageReader reader = new QueuedImageReader();
        upstream.images.add(image);
        // Mode 1 moves one image from upstream into the reader and leaves no pending count.
        new MultiTaskHandler(reader, 1).onImageAvailable(upstream);
        assertEquals(0, reader.pendingCount);
        assertTrue(upstream.images.isEmpty());
        assertSame(image, reader.acquireNextImage());
    }

    @Test
    public void pictureTakerCompletesWithLatestImage() {
        PictureRequest request = request(1);
        upstream.images.add(image);
        // Mode 2 takes the latest image and completes both the request result and the capture
        // completion.
        new MultiTaskHandler(taker, 2).onImageAvailable(upstream);
        assertSame(image, request.result.getNow(null));
        assertTrue(queue.currentTracker.captureCompletion.future.isDone());
    }

    @Test
    public void missingImageSpendsRetryThenFails() throws Exception {
        PictureRequest request = request(1);
        int id = currentId();
        // Upstream is empty, so no image is found: one retry is spent (1 to 0) and the request is
        // reissued with a new id, still unfinished.
        new MultiTaskHandler(taker, 2).onImageAvailable(upstream);
        assertEquals(0, request.remainingRetries);
        assertNotEquals(id, currentId());
        assertFalse(request.result.isDone());

        IllegalStateException cause = new IllegalStateException("closed");
        // With no retries left, a failing acquire ends the request: the taker is cleared and the
        // result fails with an exception that wraps the original cause.
        new MultiTaskHandler(taker, 2).onImageAvailable(new ImageSource() {
            public CameraImage acquireLatestImage() {
                throw cause;
            }

            public CameraImage acquireNextImage() {
                return null;
            }
        });
        assertNull(taker.currentRequest);
        assertTrue(queue.currentTracker.captureCompletion.future.isDone());
        try {
            request.result.get();
            fail();
        } catch (ExecutionException e) {
            assertEquals("Failed to acquire latest image", e.getCause().getMessage());
            assertSame(cause, e.getCause().getCause());
        }
    }

    @Test
    public void abortedOrStaleCaptureIsLeftAlone() {
        PictureRequest request = request(1);
        // An aborted tracker makes the image callback do nothing: no retry is spent and nothing
        // completes.
        queue.currentTracker.aborted = true;
        new MultiTaskHandler(taker, 2).onImageAvailable(upstream);
        assertEquals(1, request.remainingRetries);
        assertFalse(queue.currentTracker.captureCompletion.future.isDone());
        // With no current request the callback does nothing either, even once the tracker is no
        // longer aborted.
        taker.currentRequest = null;
        queue.currentTracker.aborted = false;
        new MultiTaskHandler(taker, 2).onImageAvailable(upstream);
        assertEquals(1, request.remainingRetries);
    }

    @Test
    public void forwarderQueuesNextImageWithTimestamp() {
        // A real ImageWriter over a 4x4 YUV reader supplies a frame that can be queued back to it.
        ImageWriter writer = ImageWriter.newInstance(ImageReader.newInstance(4, 4, ImageFormat.YUV_420_888, 2).getSurface(), 2);
        ImageForwarder forwarder = new ImageForwarder();
        forwarder.imageWriter = writer;
        forwarder.overrideTimestamp = true;
        forwarder.timestamp = 1234;
        Image frame = writer.dequeueInputImage();
        // The writer's frame goes first, so the forwarder takes it and the other image stays
        // behind.
        upstream.images.add(new CameraImage(frame, 0));
        upstream.images.add(image);
        new MultiTaskHandler(forwarder, 0).onImageAvailable(upstream);
        // The timestamp is read from the field because the frame is invalid once queued; its
        // getter then throws, which shows it was queued.
        assertEquals(1234L, (long) ReflectionHelpers.getField(frame, "mTimestamp"));
        assertThrows(IllegalStateException.class, frame::getTimestamp);

        forwarder.closed = true;
        new MultiTaskHandler(forwarder, 0).onImageAvailable(upstream);
        // A closed forwarder takes nothing, so the one image left in upstream stays there.
        assertEquals(1, upstream.images.size());
    }
}
