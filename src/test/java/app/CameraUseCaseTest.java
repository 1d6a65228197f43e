/*
 * Drives session-error handling for the camera use cases through ActionRunner and checks what each
 * one rebuilds and attaches. Bound use cases share one controller whose executor runs posted work
 * inline, so every effect is visible as soon as onError returns. The tests pair ActionRunner modes
 * with target types: 0 preview, 2 stream, 3 listener group, 4 video, 5 metering state. The last
 * two tests check stream-update futures and session config application through MultiTaskHandler.
 */
package app;

import static org.junit.Assert.*;

import app.camera.dispatch.ActionRunner;
import app.camera.dispatch.FutureAdapter;
import app.camera.dispatch.MultiTaskHandler;
import app.camera.dispatch.PreviewUseCase;
import app.camera.dispatch.StreamUseCase;
import app.camera.dispatch.UseCase;
import app.camera.impl.DeferredSurface;
import app.camera.impl.ErrorListenerGroup;
import app.camera.impl.PipelineCloser;
import app.camera.impl.SessionConfigBuilder;
import app.camera.impl.SessionErrorListener;
import app.camera.impl.SessionSetup;
import app.camera.impl.StreamResolution;
import app.camera.impl.TagStore;
import app.camera.session.CameraController;
import app.camera.session.MeteringState;
import app.camera.session.SessionController;
import app.camera.video.StreamUpdateCallback;
import app.camera.video.VideoUseCase;
import app.futures.Completer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraUseCaseTest {
    /**
     * Camera id "0" with an executor that runs each task on the calling thread, so no test has to
     * wait.
     */
    CameraController camera = new CameraController("0", Runnable::run);

    /**
     * Gives the use case a camera and a stream spec; use cases left without these count as unbound
     * and ignore errors.
     */
    UseCase bind(UseCase useCase) {
        useCase.camera = camera;
        useCase.attachedStreamSpec = new StreamResolution();
        return useCase;
    }

    // The use case's first session config, checked to be the one the camera holds for it.
    SessionSetup attached(UseCase useCase, int mode) {
        SessionSetup setup = (SessionSetup) useCase.sessionConfigs.get(0);
        // Attached configs are keyed by the use case's toString, and the cast below fails the test
        // if the listener is not an ActionRunner.
        assertSame(setup, camera.attachedConfigs.get(useCase.toString()));
        assertEquals(mode, ((ActionRunner) setup.errorListener).mode);
        return setup;
    }

    @Test
    public void previewErrorRebuildsPipeline() {
        PreviewUseCase preview = (PreviewUseCase) bind(new PreviewUseCase());
        SessionSetup setup = preview.createPipeline(null, null).build();
        // The closer and surface are captured before the error so their closed state can be
        // checked after they are replaced.
        PipelineCloser closer = preview.pipelineCloser;
        DeferredSurface surface = preview.deferredSurface;
        setup.errorListener.onError(setup);
        // The error must close the old closer and surface and release the processing node, then
        // install a fresh open surface and a new attached config.
        assertTrue(closer.closed && surface.closed && preview.processingNode.released);
        assertNotSame(closer, preview.pipelineCloser);
        assertFalse(preview.deferredSurface.closed);
        assertNotNull(preview.previewSessionBuilder);
        assertNotSame(setup, attached(preview, 0));
    }

    @Test
    public void streamErrorRebuildsPipeline() {
        StreamUseCase stream = (StreamUseCase) bind(new StreamUseCase());
        // Here updatePipeline fills sessionConfigs, while preview builds through createPipeline.
        stream.updatePipeline(null, null);
        SessionSetup setup = (SessionSetup) stream.sessionConfigs.get(0);
        setup.errorListener.onError(setup);
        assertNotSame(setup, attached(stream, 2));
    }

    @Test
    public void unboundUseCasesIgnoreErrors() {
        UseCase[] useCases = {new PreviewUseCase(), new StreamUseCase(), new VideoUseCase()};
        // The modes pair by index with the use cases (preview 0, stream 2, video 4); none is
        // bound, so no config may be created and the preview's processing node stays unreleased.
        int[] modes = {0, 2, 4};
        for (int i = 0; i < 3; i++) {
            new ActionRunner(useCases[i], modes[i]).onError(null);
            assertNull(useCases[i].sessionConfigs);
        }
        assertFalse(((PreviewUseCase) useCases[0]).processingNode.released);
    }

    @Test
    public void groupFansOutToListenersPresentAtStart() {
        ErrorListenerGroup group = new ErrorListenerGroup();
        List called = new ArrayList();
        // late is added during dispatch and must not be called, so the group iterates only the
        // listeners present when onError began, without a ConcurrentModificationException.
        SessionErrorListener late = called::add;
        group.errorListeners.add((SessionErrorListener) s -> {
            called.add(s);
            group.errorListeners.add(late);
        });
        group.errorListeners.add((SessionErrorListener) called::add);
        SessionSetup setup = new SessionSetup(null);
        new ActionRunner(group, 3).onError(setup);
        // Two calls with the same setup, from the first and second listeners and not from late.
        assertEquals(List.of(setup, setup), called);
    }

    @Test
    public void videoErrorResetsPipeline() {
        VideoUseCase video = (VideoUseCase) bind(new VideoUseCase());
        // Video handles a null setup as well and still attaches its new first config under mode 4.
        new ActionRunner(video, 4).onError(null);
        attached(video, 4);
    }

    @Test
    public void meteringErrorReplacesAttachedConfig() {
        MeteringState state = camera.meteringState;
        String id = CameraController.getMeteringId(state);
        Object old = state.sessionConfig;
        // Registering the current config under the metering id marks it as attached, so the error
        // must replace it both on the state and in the map.
        camera.attachedConfigs.put(id, old);
        ((SessionSetup) old).errorListener.onError(null);
        assertNotSame(old, state.sessionConfig);
        assertSame(state.sessionConfig, camera.attachedConfigs.get(id));
    }

    @Test
    public void meteringNotAttachedPostsNothingAndInterruptFails() {
        MeteringState state = camera.meteringState;
        Object old = state.sessionConfig;
        new ActionRunner(state, 5).onError(null);
        assertNotSame(old, state.sessionConfig);
        // When the config is not attached, it is still replaced, but nothing is put in
        // attachedConfigs.
        assertTrue(camera.attachedConfigs.isEmpty());

        // This controller's executor drops every task, so a check posted to it never completes.
        CameraController stalled = new CameraController("1", r -> { });
        // Because the interrupt flag is already set, waiting for that check fails instead of
        // blocking, which gives the RuntimeException below.
        Thread.currentThread().interrupt();
        try {
            new ActionRunner(stalled.meteringState, 5).onError(null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unable to check if MeteringRepeating is attached.", e.getMessage());
        }
    }

    @Test
    public void streamUpdateCompletesOnTaggedResultOrRemovesCallbackOnCancel() {
        SessionConfigBuilder builder = new SessionConfigBuilder();
        MultiTaskHandler handler = new MultiTaskHandler((VideoUseCase) bind(new VideoUseCase()), builder);
        Completer completer = new Completer(new CompletableFuture());
        // onFutureDone returns KEY followed by the completer's hash in hex; for example, a hash of
        // 255 gives KEY[0xff].
        assertEquals(String.format("%s[0x%x]", StreamUpdateCallback.KEY, completer.hashCode()), handler.onFutureDone(completer));
        TagStore tags = (TagStore) builder.captureConfigBuilder.tagBundle;
        // The capture config's tag bundle stores that same hash under KEY, and the callback
        // matches results against it.
        assertEquals(completer.hashCode(), tags.tags.get(StreamUpdateCallback.KEY));
        StreamUpdateCallback callback = (StreamUpdateCallback) builder.captureConfigBuilder.captureCallbacks.get(0);
        // A result whose tags lack the key leaves the future pending; only the matching tagged
        // result below completes it.
        callback.onCaptureCompleted(new TagStore());
        assertFalse(completer.future.isDone());
        callback.onCaptureCompleted(tags);
        assertTrue(completer.future.isDone() && !completer.future.isCancelled());

        FutureAdapter cancelled = FutureAdapter.getFuture(handler);
        cancelled.future.cancel(true);
        assertTrue(builder.captureConfigBuilder.captureCallbacks.isEmpty());
    }

    @Test
    public void sessionControllerAppliesConfigOnItsExecutor() {
        SessionController controller = new SessionController();
        // Posted tasks are collected rather than run, so the test decides when the config is
        // applied.
        List<Runnable> posted = new ArrayList<>();
        controller.executor = posted::add;
        controller.sessionConfig = new Object();
        MultiTaskHandler handler = new MultiTaskHandler(controller, 0);
        assertEquals("updateSessionConfigAsync", handler.onFutureDone(new Completer(new CompletableFuture())));
        FutureAdapter adapter = FutureAdapter.getFuture(handler);
        assertNull(controller.appliedConfig);
        // Runs only the second queued task; the assertions show that this task both applies the
        // config and completes the adapter's future.
        posted.get(1).run();
        assertSame(controller.sessionConfig, controller.appliedConfig);
        assertTrue(adapter.future.isDone());
    }
}
