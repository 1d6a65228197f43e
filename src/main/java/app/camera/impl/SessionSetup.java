/*
 * A built session config; it keeps only its builder's error listener.
 */
package app.camera.impl;

// A built session config.
public class SessionSetup {
    public final SessionErrorListener errorListener;

    public SessionSetup(SessionErrorListener errorListener) {
        this.errorListener = errorListener;
    }
}
