package app.camera.dispatch;

import app.camera.impl.SessionSetup;
import app.camera.impl.StreamResolution;
import app.camera.session.CameraController;
import app.camera.session.UseCaseUpdateRunnable;

import java.util.List;

/**
 * Base of the use cases: the camera it is bound to (null when unbound), its settings and its
 * session configs.
 */
public abstract class UseCase {
    public CameraController camera;
    public Object currentConfig;
    public StreamResolution attachedStreamSpec;
    public List sessionConfigs;

    public CameraController getCamera() {
        return camera;
    }

    public String getCameraId() {
        return camera.id;
    }

    public void updateSessionConfig(List configs) {
        this.sessionConfigs = configs;
    }

    // The camera attaches the first session config under this use case's id.
    public void notifyReset() {
        camera.executor.execute(new UseCaseUpdateRunnable(camera, toString(), (SessionSetup) sessionConfigs.get(0), currentConfig, attachedStreamSpec, null, 0));
    }
}
