/*
 * Rebuilds a bound video use case's session: it builds a config with ActionRunner kind 4, hands a
 * new future's completer to MultiTaskHandler, stores the config and has the camera attach it.
 */
package app.camera.video;

import app.camera.dispatch.ActionRunner;
import app.camera.dispatch.FutureAdapter;
import app.camera.dispatch.MultiTaskHandler;
import app.camera.dispatch.UseCase;
import app.camera.impl.SessionConfigBuilder;

import java.util.Collections;

public class VideoUseCase extends UseCase {
    public void resetPipeline() {
        if (getCamera() == null) {
            return;
        }
        SessionConfigBuilder builder = new SessionConfigBuilder();
        builder.errorListener = new ActionRunner(this, 4);
        FutureAdapter.getFuture(new MultiTaskHandler(this, builder));
        updateSessionConfig(Collections.singletonList(builder.build()));
        notifyReset();
    }
}
