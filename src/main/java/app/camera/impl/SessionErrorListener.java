/*
 * Callback told that the given session setup hit an error.
 */
package app.camera.impl;

public interface SessionErrorListener {
    void onError(SessionSetup sessionSetup);
}
