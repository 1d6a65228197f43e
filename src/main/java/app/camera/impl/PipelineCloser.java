/*
 * A close flag, set by close and never cleared here.
 */
package app.camera.impl;

public class PipelineCloser {
    public boolean closed;

    public void close() {
        closed = true;
    }
}
