/*
 * Reports whether the camera's metering config is attached under its derived key.
 */
package app.camera.session;

import app.futures.Completer;
import app.futures.CompleterResolver;

// Kind 0: completes, on the camera's executor, with whether metering is attached.
public final class CameraResolver implements CompleterResolver {
    public final CameraController camera;

    public CameraResolver(CameraController camera, int kind) {
        this.camera = camera;
    }

    @Override
    public Object onFutureDone(Completer completer) {
        // The check is posted to the camera's executor, so the completer may be set after
        // onFutureDone has returned.
        camera.executor.execute(() -> completer.set(camera.attachedConfigs.containsKey(CameraController.getMeteringId(camera.meteringState))));
        return "isMeteringRepeatingAttached";
    }
}
