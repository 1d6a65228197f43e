/*
 * Runs a recovery step when a camera session reports an error, with the step chosen by the integer
 * mode and applied to the target object. Modes 0 and 1 close the preview or capture pipeline,
 * build a new one from the current settings and stream spec, install it as the single session
 * config and signal a reset. Mode 1 also pauses its request queue, aborts and requeues any
 * unfinished capture, and resumes the queue only after the new config is installed. Mode 2 updates
 * the analysis pipeline, mode 3 forwards the error to a group of listeners, mode 4 resets a video
 * use case, and any other mode rebuilds a metering session config.
 */
package app.camera.dispatch;

import app.camera.capture.CaptureRequestQueue;
import app.camera.capture.CaptureTracker;
import app.camera.impl.AnalysisSettings;
import app.camera.impl.CaptureSettings;
import app.camera.impl.DeferredSurface;
import app.camera.impl.ErrorListenerGroup;
import app.camera.impl.PipelineCloser;
import app.camera.impl.PreviewSettings;
import app.camera.impl.SessionErrorListener;
import app.camera.impl.SessionSetup;
import app.camera.impl.StreamResolution;
import app.camera.impl.UseCaseKind;
import app.camera.session.CameraController;
import app.camera.session.CameraResolver;
import app.camera.session.MeteringConfig;
import app.camera.session.MeteringState;
import app.camera.session.UseCaseUpdateRunnable;
import app.camera.video.VideoUseCase;
import app.chain.ChainedFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public final class ActionRunner implements SessionErrorListener {
    // Selects which error handling this instance performs.
    public final int mode;
    /**
     * Cast in onError to the type its mode expects, so a target whose type does not match the mode
     * fails with a ClassCastException when an error arrives.
     */
    public final Object target;

    public ActionRunner(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onError(SessionSetup sessionSetup) {
        switch (this.mode){
            case(0):
                PreviewUseCase preview = (PreviewUseCase) this.target;
                // With no camera attached there is no pipeline to rebuild, so the error is ignored
                // and the preview is left unchanged.
                if (preview.getCamera() == null) {
                    break;
                }
                android.support.v4.media.session.b_2.a();
                // The old closer and deferred surface are closed and cleared before
                // createPipeline, so the new pipeline replaces them and a later teardown does not
                // close them a second time.
                PipelineCloser closer = preview.pipelineCloser;
                if (closer != null) {
                    closer.close();
                    preview.pipelineCloser = null;
                }
                DeferredSurface surface = preview.deferredSurface;
                if (surface != null) {
                    surface.close();
                    preview.deferredSurface = null;
                }
                preview.processingNode.release();
                PreviewSettings previewSettings = (PreviewSettings) preview.currentConfig;
                StreamResolution previewResolution = preview.attachedStreamSpec;
                // This null check runs after the old pipeline has been torn down, so a missing
                // stream spec leaves the preview with no pipeline.
                Objects.requireNonNull(previewResolution);
                preview.previewSessionBuilder = preview.createPipeline(previewSettings, previewResolution);
                Object previewConfig = preview.previewSessionBuilder.build();
                // The freshly built config is wrapped as a one-element unmodifiable list and
                // replaces the use case's session configs.
                ArrayList previewConfigs = new ArrayList(1);
                Objects.requireNonNull(previewConfig);
                previewConfigs.add(previewConfig);
                preview.updateSessionConfig(Collections.unmodifiableList(previewConfigs));
                preview.notifyReset();
                break;
            case(1):
                CaptureUseCase capture = (CaptureUseCase) this.target;
                if (capture.getCamera() == null) {
                    break;
                }
                CaptureRequestQueue queue = capture.requestQueue;
                Objects.requireNonNull(queue);
                android.support.v4.media.session.b_2.a();
                // The queue stays paused until the new capture session config is installed, and
                // only then is it unpaused and asked for the next request.
                queue.paused = true;
                CaptureTracker tracker = queue.currentTracker;
                if (tracker != null) {
                    android.support.v4.media.session.b_2.a();
                    // Only a capture whose completion future has not finished is aborted. The
                    // tracker is marked aborted, its request future cancelled, the failure
                    // reported, its completer set to null, and the same request handed back for
                    // retry.
                    if (!tracker.captureCompletion.future.isDone()) {
                        CaptureException exception = new CaptureException("The request is aborted silently and retried.", null);
                        android.support.v4.media.session.b_2.a();
                        tracker.aborted = true;
                        ChainedFuture requestFuture = tracker.requestFuture;
                        Objects.requireNonNull(requestFuture);
                        requestFuture.cancel(true);
                        tracker.callback.onCaptureFailure(exception);
                        tracker.completer.set(null);
                        tracker.retryHandler.retryRequest(tracker.request);
                    }
                }
                // The current capture pipeline is cleared before a new one is built from the
                // camera id, the current settings and the attached stream spec.
                capture.clearPipeline(true);
                String cameraId = capture.getCameraId();
                CaptureSettings captureSettings = (CaptureSettings) capture.currentConfig;
                StreamResolution captureResolution = capture.attachedStreamSpec;
                Objects.requireNonNull(captureResolution);
                capture.captureSessionBuilder = capture.createPipeline(cameraId, captureSettings, captureResolution);
                Object captureConfig = capture.captureSessionBuilder.build();
                ArrayList captureConfigs = new ArrayList(1);
                Objects.requireNonNull(captureConfig);
                captureConfigs.add(captureConfig);
                capture.updateSessionConfig(Collections.unmodifiableList(captureConfigs));
                capture.notifyReset();
                CaptureRequestQueue resumedQueue = capture.requestQueue;
                Objects.requireNonNull(resumedQueue);
                android.support.v4.media.session.b_2.a();
                resumedQueue.paused = false;
                resumedQueue.issueNextRequest();
                break;
            case(2):
                StreamUseCase streamUseCase = (StreamUseCase) this.target;
                if (streamUseCase.getCamera() == null) {
                    break;
                }
                // Unlike modes 0 and 1, the stream spec is passed through without a null check.
                streamUseCase.updatePipeline((AnalysisSettings) streamUseCase.currentConfig, streamUseCase.attachedStreamSpec);
                streamUseCase.notifyReset();
                break;
            case(3):
                ErrorListenerGroup listenerGroup = (ErrorListenerGroup) this.target;
                ArrayList listeners = listenerGroup.errorListeners;
                // The listener count is read once before the loop, so a listener appended while
                // the loop runs is not called for this error.
                int cnt = listeners.size();
                for (int i = 0; i < cnt; i++) {
                    ((SessionErrorListener) listeners.get(i)).onError(sessionSetup);
                }
                break;
            case (4):
                VideoUseCase videoUseCase = (VideoUseCase) this.target;
                // This mode has no camera check and always delegates to the video use case.
                videoUseCase.resetPipeline();
                break;
            default:
                MeteringState state = (MeteringState) this.target;
                // The session config is rebuilt even when no resolver is set, and before the
                // attachment check.
                state.sessionConfig = state.createSessionConfig();
                CameraResolver resolver = (CameraResolver) state.resolver;
                if (resolver != null) {
                    CameraController camera = resolver.camera;
                    boolean attached;
                    try {
                        // Blocks the calling thread until the attachment check completes.
                        // Interruption or a failed check is rethrown as an unchecked
                        // RuntimeException.
                        attached = (Boolean) FutureAdapter.getFuture(new CameraResolver(camera, 0)).future.get();
                    } catch (InterruptedException | ExecutionException e) {
                        throw new RuntimeException("Unable to check if MeteringRepeating is attached.", e);
                    }
                    // Only when attached is an update for the METERING_REPEATING kind posted on
                    // the camera's executor. It uses the metering state held by the camera, not
                    // necessarily this target.
                    if (attached) {
                        MeteringState meteringState = camera.meteringState;
                        SessionSetup meteringSetup = (SessionSetup) meteringState.sessionConfig;
                        MeteringConfig meteringConfig = (MeteringConfig) meteringState.useCaseConfig;
                        String meteringId = CameraController.getMeteringId(meteringState);
                        List kinds = Collections.singletonList(UseCaseKind.METERING_REPEATING);
                        camera.executor.execute(new UseCaseUpdateRunnable(camera, meteringId, meteringSetup, meteringConfig, null, kinds, 0));
                    }
                }
                break;
        }
    }

}
