/*
 * Provides one callback object whose behaviour is selected by an integer mode and whose data comes
 * from a single target object cast to the type that mode expects. Across its interfaces it
 * forwards task results to message replies, location handlers and futures, streams camera frames
 * as JPEG, YUV, NV21 or BGRA maps, reacts to new images by counting, retrying failed captures or
 * forwarding to an image writer, creates instances reflectively, and runs event-store database
 * jobs in transactions. It also attaches completers to fetches, surfaces, session builders and
 * audio release. A mode that does not match the target's type fails with a ClassCastException when
 * the callback runs. Several methods treat every mode they do not list as their default branch.
 */
package app.camera.dispatch;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.Image;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import app.camera.audio.AudioInput;
import app.camera.capture.CaptureTracker;
import app.camera.capture.PendingCapture;
import app.camera.capture.PictureRequest;
import app.camera.capture.PictureTaker;
import app.camera.impl.CallbackRunnable;
import app.camera.impl.CursorCallback;
import app.camera.impl.ImageAvailableListener;
import app.camera.impl.ImageSource;
import app.camera.impl.SessionConfigBuilder;
import app.camera.impl.TagStore;
import app.camera.session.MeteringState;
import app.camera.session.SessionController;
import app.camera.video.StreamUpdateCallback;
import app.camera.video.VideoTaskRunnable;
import app.camera.video.VideoUseCase;
import app.camera.writer.ImageForwarder;
import app.chain.AsyncTransform;
import app.channel.EventSink;
import app.channel.ReplyHandler;
import app.checks.NullChecks;
import app.coroutines.CoroutineLauncher;
import app.dispatchers.IoDispatcher;
import app.errors.NoMatchException;
import app.eventstore.EventStore;
import app.executors.ExecutorHelper;
import app.fetch.FetchJob;
import app.functions.StoreQuery;
import app.futures.Completer;
import app.futures.CompleterResolver;
import app.imaging.ImageConverter;
import app.keys.KeyedValue;
import app.keys.LookupKey;
import app.listenable.AsyncResult;
import app.lookup.KeyedValueProvider;
import app.messages.MessageEntry;
import app.messages.MessageItem;
import app.messages.MessageReply;
import app.metrics.ClientMetrics;
import app.metrics.DropReason;
import app.provider.StateValueProvider;
import app.reflect.InstanceAllocator;
import app.reflect.InstanceFactory;
import app.reflection.ReflectionHelper;
import app.scanner.CloseFrameBlock;
import app.scanner.FrameStreamHandler;
import app.scanner.LocationResultHandler;
import app.scanner.SendFrameRunnable;
import app.sessiontasks.SessionTask;
import app.support.IntentDispatcher;
import app.support.MetricsBuilder;
import app.support.ResultHolder;
import app.surface.PendingFuture;
import app.surface.SurfaceOutput;
import app.sync.CriticalSection;
import app.tasks.CompletionListener;
import app.tasks.TaskResult;
import app.transform.ResultFunction;
import app.transport.TransportContext;
import app.uploader.MetricsUploader;
import app.uploader.WorkInitializer;

public final class MultiTaskHandler implements
        ImageAvailableListener,
        CompleterResolver,
        CriticalSection,
        CompletionListener,
        InstanceFactory,
        AsyncTransform,
        ReplyHandler,
        StateValueProvider,
        KeyedValueProvider {

    // Selects which of the callback behaviours below this instance performs.
    public final int mode;
    /**
     * Owned by the mode-specific branch that uses it. For example, mode 0 of processImage needs
     * another MultiTaskHandler, and modes 4 to 6 of runDatabaseTask need store-related objects.
     */
    public final Object target;

    /**
     * Sets mode 18, which onFutureDone handles by registering a capture callback on the builder.
     * Only the builder is kept, and the video use case argument is not stored.
     */
    public MultiTaskHandler(VideoUseCase videoUseCase, SessionConfigBuilder sessionConfigBuilder) {
        this.mode = 18;
        this.target = sessionConfigBuilder;
    }

    public MultiTaskHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public AsyncResult apply(Object input) {
        return (AsyncResult)((ResultFunction)this.target).transform(input);
    }

    @Override
    public void onResult(TaskResult result){
        switch(this.mode) {
            case(8):
                IntentDispatcher.dispatch((Intent)this.target);
                break;
            case(9):
                ((ResultHolder)this.target).pending.complete(null);
                break;
            case(23):
                LocationResultHandler locationHandler = (LocationResultHandler)this.target;
                NullChecks.checkParameter(result, "it");
                // The handler receives exactly one delivery: the result on success, or null on
                // failure, after logging the exception if one is present.
                if (result.isSuccessful()) {
                    locationHandler.deliver(result.getResult());
                } else {
                    Exception exception = result.getException();
                    if (exception != null) {
                        Log.e("C.e", "Error finding location", exception);
                    }
                    locationHandler.deliver(null);
                }
                break;
            case(10):
                ((ScheduledFuture)this.target).cancel(false);
                break;
            case(27):
                // On success a null entry is put at index 0 of the results list and the whole list
                // is sent. The three kind branches do the same thing, and a failure goes to fail
                // instead.
                MessageReply emptyReply = (MessageReply)this.target;
                if (result.isSuccessful()) {
                    switch (emptyReply.kind) {
                        case (0):
                            emptyReply.results.add(0, null);
                            emptyReply.reply.send(emptyReply.results);
                            break;
                        case (1):
                            emptyReply.results.add(0, null);
                            emptyReply.reply.send(emptyReply.results);
                            break;
                        default:
                            emptyReply.results.add(0, null);
                            emptyReply.reply.send(emptyReply.results);
                            break;
                    }
                } else {
                    emptyReply.fail(result.getException());
                }
                break;
            default:
                MessageReply typedReply = (MessageReply)this.target;
                if (result.isSuccessful()) {
                    Object value = result.getResult();
                    // The cast depends on kind: 4 expects a List, 3 a MessageItem, and any other
                    // kind a MessageEntry. A result of another type throws ClassCastException
                    // before anything is sent.
                    switch (typedReply.kind) {
                        case (4):
                            typedReply.results.add(0, (List)value);
                            typedReply.reply.send(typedReply.results);
                            break;
                        case (3):
                            typedReply.results.add(0, (MessageItem)value);
                            typedReply.reply.send(typedReply.results);
                            break;
                        default:
                            typedReply.results.add(0, (MessageEntry)value);
                            typedReply.reply.send(typedReply.results);
                            break;
                    }
                } else {
                    typedReply.fail(result.getException());
                }
                break;
        }
    }

    /**
     * Mode 0 passes the frame on to another handler held as the target. Every other mode streams
     * the frame through a FrameStreamHandler.
     */
    public void processImage(FrameImage image){
        switch(this.mode) {
            case (0):
                ((MultiTaskHandler)this.target).processImage(image);
                break;
            default:
                FrameStreamHandler streamHandler = (FrameStreamHandler)this.target;
                EventSink eventSink = streamHandler.eventSink;
                Executor executor = streamHandler.executor;
                // Without an event sink nothing is sent, lastFrameTime stays unchanged and the
                // frame is closed at once.
                if (eventSink != null) {
                    // The output format's ordinal picks the encoding. Each branch starts from
                    // createFrameMap, adds its own keys, and posts a SendFrameRunnable tagged with
                    // the same index (0 to 3) on the handler's executor.
                    switch (streamHandler.outputFormat.ordinal()) {
                        case (0):
                            // JPEG at quality 80 over the full frame with the image's rotation.
                            // For example, a 640x480 image is encoded with Rect(0, 0, 640, 480).
                            byte[] jpegImage = ImageConverter.toJpeg(image, new Rect(0, 0, image.width, image.height), 80, image.imageInfo.getRotationDegrees());
                            NullChecks.checkExpression(jpegImage, "yuvImageToJpegByteArray(...)");
                            LinkedHashMap jpegFrame = streamHandler.createFrameMap(image);
                            jpegFrame.put("jpegImage", jpegImage);
                            jpegFrame.put("cropRect", FrameStreamHandler.getCropRect(image));
                            executor.execute(new SendFrameRunnable(streamHandler, jpegFrame, 0));
                            break;
                        case (1):
                            List planes = FrameStreamHandler.getPlanes(image);
                            LinkedHashMap yuvFrame = streamHandler.createFrameMap(image);
                            yuvFrame.put("planes", planes);
                            yuvFrame.put("cropRect", FrameStreamHandler.getCropRect(image));
                            executor.execute(new SendFrameRunnable(streamHandler, yuvFrame, 1));
                            break;
                        case (2):
                            byte[] nv21Image = ImageConverter.toNv21(image);
                            List nv21Planes = FrameStreamHandler.getPlanes(image);
                            LinkedHashMap nv21Frame = streamHandler.createFrameMap(image);
                            nv21Frame.put("nv21Image", nv21Image);
                            nv21Frame.put("planes", nv21Planes);
                            nv21Frame.put("cropRect", FrameStreamHandler.getCropRect(image));
                            executor.execute(new SendFrameRunnable(streamHandler, nv21Frame, 2));
                            break;
                        // The BGRA map carries only planes and, unlike the other formats, has no
                        // cropRect.
                        case (3):
                            List bgraPlanes = FrameStreamHandler.getPlanes(image);
                            LinkedHashMap bgraFrame = streamHandler.createFrameMap(image);
                            bgraFrame.put("planes", bgraPlanes);
                            executor.execute(new SendFrameRunnable(streamHandler, bgraFrame, 3));
                            break;
                        default:
                            // An unknown ordinal throws here, before the frame is closed or
                            // lastFrameTime is updated.
                            throw new NoMatchException();
                    }
                    // After the send is posted, closing the frame is launched on the IO
                    // dispatcher, and then the time of this frame is recorded.
                    CoroutineLauncher.launch(CoroutineLauncher.createScope(IoDispatcher.INSTANCE), new CloseFrameBlock(streamHandler, image, null));
                    streamHandler.lastFrameTime = System.currentTimeMillis();
                } else {
                    image.close();
                }
        }
    }

    @Override
    public void onHandledResult(Object obj){
        MultiTaskHandler handler = (MultiTaskHandler)this.target;
        String tag = "KeyEventChannel";
        boolean handled = false;
        if (obj != null) {
            try {
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                Log.e(tag, "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponder)handler.target).onKeyEventHandled(handled);
    }

    @Override
    public void onImageAvailable(ImageSource reader){
        switch(this.mode) {
            case (1):
                QueuedImageReader queuedReader = (QueuedImageReader)this.target;
                // The pending count is increased under the reader's lock before the image is
                // handled.
                synchronized (queuedReader.lock) {
                    queuedReader.pendingCount++;
                }
                queuedReader.onImageAvailable(reader);
                break;
            case (2):
                PictureTaker pictureTaker = (PictureTaker)this.target;
                try {
                    // A null image and an IllegalStateException are both treated as a failure of
                    // the current capture request. The catch branch below repeats these steps,
                    // with the exception attached as the cause.
                    CameraImage latestImage = reader.acquireLatestImage();
                    if (latestImage != null) {
                        pictureTaker.onImageAcquired(latestImage);
                    } else {
                        PendingCapture request = (PendingCapture) pictureTaker.currentRequest;
                        if (request != null) {
                            // The request id is captured and currentRequest is read again, so the
                            // failure applies only if the same request is still current.
                            int requestId = request.requestId;
                            CaptureException exception = new CaptureException("Failed to acquire latest image", null);
                            android.support.v4.media.session.b_2.a();
                            PendingCapture current = (PendingCapture) pictureTaker.currentRequest;
                            if (current != null && current.requestId == requestId) {
                                CaptureTracker tracker = current.tracker;
                                PictureRequest pictureRequest = tracker.request;
                                android.support.v4.media.session.b_2.a();
                                if (!tracker.aborted) {
                                    android.support.v4.media.session.b_2.a();
                                    boolean decrement;
                                    // Retry accounting: with 2 retries left, the count drops to 1
                                    // and the request is retried with no error delivered. With 0
                                    // left, nothing is decremented and the error goes to the
                                    // caller on its callback executor.
                                    int retries = pictureRequest.remainingRetries;
                                    if (retries > 0) {
                                        pictureRequest.remainingRetries = retries - 1;
                                        decrement = true;
                                    } else {
                                        decrement = false;
                                    }
                                    // No retries left: report the failure to the caller.
                                    if (!decrement) {
                                        android.support.v4.media.session.b_2.a();
                                        pictureRequest.callbackExecutor.execute(new TaskRunnable(pictureRequest, exception, 10));
                                    }
                                    // The tracker is completed and the failure reported before a
                                    // retry is issued.
                                    tracker.markComplete();
                                    tracker.callback.onCaptureFailure(exception);
                                    if (decrement) {
                                        tracker.retryHandler.retryRequest(pictureRequest);
                                    }
                                }
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    PendingCapture request = (PendingCapture) pictureTaker.currentRequest;
                    if (request != null) {
                        int requestId = request.requestId;
                        CaptureException exception = new CaptureException("Failed to acquire latest image", e);
                        android.support.v4.media.session.b_2.a();
                        PendingCapture current = (PendingCapture) pictureTaker.currentRequest;
                        if (current != null && current.requestId == requestId) {
                            CaptureTracker tracker = current.tracker;
                            PictureRequest pictureRequest = tracker.request;
                            android.support.v4.media.session.b_2.a();
                            if (!tracker.aborted) {
                                android.support.v4.media.session.b_2.a();
                                boolean decrement = false;
                                int retries = pictureRequest.remainingRetries;
                                if (retries > 0) {
                                    pictureRequest.remainingRetries = retries - 1;
                                    decrement = true;
                                }
                                if (!decrement) {
                                    android.support.v4.media.session.b_2.a();
                                    pictureRequest.callbackExecutor.execute(new TaskRunnable(pictureRequest, exception, 10));
                                }
                                tracker.markComplete();
                                tracker.callback.onCaptureFailure(exception);
                                if (decrement) {
                                    tracker.retryHandler.retryRequest(pictureRequest);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                ImageForwarder forwarder = (ImageForwarder)this.target;
                Object lock = forwarder.lock;
                // Under the forwarder's lock no image is taken from the reader once the forwarder
                // is closed.
                synchronized(lock) {
                    if (!forwarder.closed) {
                        CameraImage nextImage = reader.acquireNextImage();
                        if (nextImage != null) {
                            Image image = nextImage.getImage();
                            if (image != null) {
                                // The timestamp is overwritten only when overriding is enabled and
                                // the stored value is not -1. Otherwise the image keeps its own
                                // timestamp.
                                if (forwarder.overrideTimestamp && forwarder.timestamp != -1L) {
                                    image.setTimestamp(forwarder.timestamp);
                                }
                                forwarder.imageWriter.queueInputImage(image);
                            }
                        }
                    }
                }
        }
    }

    @Override
    public Object createInstance(){
        switch(this.mode) {
            case(11):
                Constructor constructor = (Constructor)this.target;
                try {
                    return constructor.newInstance();
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.describe(constructor) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.describe(constructor) + "' with no args", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
                }
            default:
                Class type = (Class)this.target;
                try {
                    return InstanceAllocator.DEFAULT.allocate(type);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
        }
    }

    @Override
    public Object runDatabaseTask(){
        switch(this.mode) {
            case(4):
                EventStore eventStore = (EventStore)this.target;
                // The store is null-checked before any database work.
                Objects.requireNonNull(eventStore);
                // The builder starts with an empty namespace and an empty source list. The
                // CursorCallback fills it and metricsBySource from each dropped-event row.
                MetricsBuilder builder = new MetricsBuilder();
                builder.window = null;
                builder.logSourceMetrics = new ArrayList();
                builder.globalMetrics = null;
                builder.appNamespace = "";
                HashMap metricsBySource = new HashMap();
                SQLiteDatabase sqLiteDatabase = eventStore.getDatabase();
                sqLiteDatabase.beginTransaction();
                try {
                    ClientMetrics metrics = (ClientMetrics) EventStore.readCursor(sqLiteDatabase.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new CursorCallback(eventStore, metricsBySource, builder, 5));
                    sqLiteDatabase.setTransactionSuccessful();
                    return metrics;
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            case (5):
                EventStore cleaner = (EventStore) this.target;
                // Cutoff is current clock time minus the clean-up age. For example, a time of
                // 100,000,000 ms and an age of 86,400,000 ms give 13,600,000, so events stamped
                // before that are counted and deleted.
                long cutoff = cleaner.clock.getTime() - cleaner.config.cleanUpAge;
                SQLiteDatabase database = cleaner.getDatabase();
                database.beginTransaction();
                try {
                    String[] cutoffArgs = {String.valueOf(cutoff)};
                    Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", cutoffArgs);
                    try {
                        // Old events are recorded as dropped, per transport with reason
                        // MESSAGE_TOO_OLD, before the delete and inside the same transaction. The
                        // number of deleted rows is returned.
                        while (cursor.moveToNext()) {
                            cleaner.recordDroppedEvents(cursor.getInt(0), DropReason.MESSAGE_TOO_OLD, cursor.getString(1));
                        }
                    } finally {
                        cursor.close();
                    }
                    int deleted = database.delete("events", "timestamp_ms < ?", cutoffArgs);
                    database.setTransactionSuccessful();
                    return deleted;
                } finally {
                    database.endTransaction();
                }
            case(6):
                EventStore metricsStore = (EventStore) ((MetricsUploader) this.target).store;
                SQLiteDatabase metricsDatabase = metricsStore.getDatabase();
                metricsDatabase.beginTransaction();
                try {
                    // Clears the dropped-event counts and stamps the last metrics upload time from
                    // the store's clock, both in one transaction, and returns null.
                    metricsDatabase.compileStatement("DELETE FROM log_event_dropped").execute();
                    metricsDatabase.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + metricsStore.clock.getTime()).execute();
                    metricsDatabase.setTransactionSuccessful();
                    return null;
                } finally {
                    metricsDatabase.endTransaction();
                }
            default:
                WorkInitializer initializer = (WorkInitializer)this.target;
                // Reads the transport contexts in a store transaction and schedules each one with
                // the arguments 1 and false.
                Iterator contexts = ((Iterable)((EventStore)initializer.store).runInTransaction(new StoreQuery(5))).iterator();
                while (contexts.hasNext()) {
                    TransportContext context = (TransportContext)contexts.next();
                    initializer.scheduler.schedule(context, 1, false);
                }
                return null;
        }
    }

    @Override
    public Object getCastValue(LookupKey key){
        return (KeyedValue)this.target;
    }

    @Override
    public Object getValue(MeteringState state){
        return this.target;
    }

    @Override
    public Object onFutureDone(Completer completer){
        switch (this.mode) {
            case (3):
                FetchJob fetchJob = (FetchJob)this.target;
                ExecutorHelper.ioExecutor().execute(new TaskRunnable(fetchJob, completer, 14));
                // The label joins the job's text with the uptime in milliseconds at scheduling
                // time.
                return fetchJob + " [fetch@" + SystemClock.uptimeMillis() + "]";
            case (13):
                PendingFuture pendingFuture = (PendingFuture)this.target;
                // The completer is stored so the pending future can be completed later from
                // elsewhere.
                pendingFuture.completer = completer;
                return "SettableFuture hashCode: " + pendingFuture.hashCode();
            case (14):
                SurfaceOutput surfaceOutput = (SurfaceOutput)this.target;
                surfaceOutput.closeCompleter = completer;
                return "SurfaceOutputImpl close future complete";
            case (18):
                SessionConfigBuilder sessionBuilder = (SessionConfigBuilder)this.target;
                ((TagStore) sessionBuilder.captureConfigBuilder.tagBundle).tags.put(StreamUpdateCallback.KEY, completer.hashCode());
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                StreamUpdateCallback callback = new StreamUpdateCallback(atomicBoolean, completer, sessionBuilder);
                completer.addCancellationListener(new CallbackRunnable(atomicBoolean, sessionBuilder, callback, 11), ExecutorHelper.directExecutor());
                sessionBuilder.captureConfigBuilder.addCaptureCallback(callback);
                return String.format("%s[0x%x]", StreamUpdateCallback.KEY, completer.hashCode());
            case (19):
                AudioInput audioInput = (AudioInput)this.target;
                // The audio release runs on the audio input's executor, which is given the
                // completer.
                audioInput.executor.execute(new VideoTaskRunnable(audioInput, completer, 5));
                return "AudioSource-release";
            default:
                SessionController controller = (SessionController)this.target;
                // Every other mode posts a session-config update task, with the completer, on the
                // controller's executor.
                controller.executor.execute(new SessionTask(controller, completer, 2));
                return "updateSessionConfigAsync";
        }
    }
}
