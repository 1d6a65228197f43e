/*
 * Records with a flag whether close has been called.
 */
package app.camera.impl;

public class DeferredSurface {
    public boolean closed;

    public void close() {
        closed = true;
    }
}
