/*
 * Capture use case: createPipeline returns a new SessionConfigBuilder whose error listener is
 * ActionRunner kind 1, and clearPipeline drops the stored builder.
 */
package app.camera.dispatch;

import app.camera.capture.CaptureRequestQueue;
import app.camera.impl.CaptureSettings;
import app.camera.impl.SessionConfigBuilder;
import app.camera.impl.StreamResolution;

public class CaptureUseCase extends UseCase {
    public CaptureRequestQueue requestQueue;
    public SessionConfigBuilder captureSessionBuilder;

    public void clearPipeline(boolean keepQueue) {
        captureSessionBuilder = null;
    }

    public SessionConfigBuilder createPipeline(String cameraId, CaptureSettings settings, StreamResolution resolution) {
        SessionConfigBuilder builder = new SessionConfigBuilder();
        // Each use case passes itself and its own kind number to ActionRunner.
        builder.errorListener = new ActionRunner(this, 1);
        return builder;
    }
}
