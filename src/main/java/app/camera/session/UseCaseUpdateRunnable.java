/*
 * Stores the given session setup in the camera's attached-config map under the use-case id,
 * replacing any earlier entry for that id.
 */
package app.camera.session;

import app.camera.impl.SessionSetup;
import app.camera.impl.StreamResolution;

import java.util.List;

// Attaches a use case's session config to the camera under its id.
public final class UseCaseUpdateRunnable implements Runnable {
    public final CameraController camera;
    public final String useCaseId;
    public final SessionSetup sessionConfig;

    /**
     * Only the camera, id and session setup are kept; the other arguments are not stored.
     */
    public UseCaseUpdateRunnable(CameraController camera, String useCaseId, SessionSetup sessionConfig, Object config, StreamResolution resolution, List kinds, int kind) {
        this.camera = camera;
        this.useCaseId = useCaseId;
        this.sessionConfig = sessionConfig;
    }

    @Override
    public void run() {
        camera.attachedConfigs.put(useCaseId, sessionConfig);
    }
}
