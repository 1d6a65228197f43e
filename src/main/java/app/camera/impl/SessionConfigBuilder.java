/*
 * Mutable builder; each build call wraps the current error listener in a new SessionSetup.
 */
package app.camera.impl;

public class SessionConfigBuilder {
    public final CaptureConfigBuilder captureConfigBuilder = new CaptureConfigBuilder();
    public SessionErrorListener errorListener;

    public SessionSetup build() {
        return new SessionSetup(errorListener);
    }
}
