/*
 * Metering state for one camera: the constructor builds a CameraResolver for that camera and a
 * session config whose error listener is ActionRunner kind 5.
 */
package app.camera.session;

import app.camera.dispatch.ActionRunner;
import app.camera.impl.SessionConfigBuilder;

public class MeteringState {
    public Object sessionConfig;
    public Object useCaseConfig = new MeteringConfig();
    public Object resolver;

    public MeteringState(CameraController camera) {
        resolver = new CameraResolver(camera, 0);
        sessionConfig = createSessionConfig();
    }

    public Object createSessionConfig() {
        SessionConfigBuilder builder = new SessionConfigBuilder();
        builder.errorListener = new ActionRunner(this, 5);
        return builder.build();
    }
}
