/*
 * Records with a flag whether release has been called.
 */
package app.camera.dispatch;

public class ProcessingNode {
    public boolean released;

    public void release() {
        released = true;
    }
}
