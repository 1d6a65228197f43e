/*
 * Preview use case: each createPipeline call makes a fresh DeferredSurface and PipelineCloser,
 * replacing the earlier ones, and returns a new builder whose error listener is ActionRunner kind
 * 0.
 */
package app.camera.dispatch;

import app.camera.impl.DeferredSurface;
import app.camera.impl.PipelineCloser;
import app.camera.impl.PreviewSettings;
import app.camera.impl.SessionConfigBuilder;
import app.camera.impl.StreamResolution;

public class PreviewUseCase extends UseCase {
    public PipelineCloser pipelineCloser;
    public DeferredSurface deferredSurface;
    /**
     * Created with the use case and not replaced by createPipeline.
     */
    public ProcessingNode processingNode = new ProcessingNode();
    public SessionConfigBuilder previewSessionBuilder;

    public SessionConfigBuilder createPipeline(PreviewSettings settings, StreamResolution resolution) {
        deferredSurface = new DeferredSurface();
        pipelineCloser = new PipelineCloser();
        SessionConfigBuilder builder = new SessionConfigBuilder();
        builder.errorListener = new ActionRunner(this, 0);
        return builder;
    }
}
