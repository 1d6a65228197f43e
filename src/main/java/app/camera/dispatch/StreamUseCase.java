/*
 * Stream use case: updatePipeline builds a session config with ActionRunner kind 2 as its error
 * listener and stores it as the only session config.
 */
package app.camera.dispatch;

import app.camera.impl.AnalysisSettings;
import app.camera.impl.SessionConfigBuilder;
import app.camera.impl.StreamResolution;

import java.util.Collections;

public class StreamUseCase extends UseCase {
    public void updatePipeline(AnalysisSettings settings, StreamResolution resolution) {
        SessionConfigBuilder builder = new SessionConfigBuilder();
        builder.errorListener = new ActionRunner(this, 2);
        updateSessionConfig(Collections.singletonList(builder.build()));
    }
}
