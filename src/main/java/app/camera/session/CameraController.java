/*
 * Holds a camera's id, its executor, its metering state, and the session configs attached under
 * each use-case id.
 */
package app.camera.session;

import java.util.HashMap;
import java.util.concurrent.Executor;

// The camera: the session configs attached to it, by use-case id.
public class CameraController {
    public final String id;
    public final Executor executor;
    public final MeteringState meteringState;
    public final HashMap attachedConfigs = new HashMap();

    public CameraController(String id, Executor executor) {
        this.id = id;
        this.executor = executor;
        this.meteringState = new MeteringState(this);
    }

    public static String getMeteringId(MeteringState state) {
        // The key uses the state's identity hash, since MeteringState has no hashCode of its own;
        // CameraResolver builds the same key for its lookup.
        return "MeteringRepeating" + state.hashCode();
    }
}
