/*
 * Callback told whether a key event was handled.
 */
package app.camera.dispatch;

public interface KeyEventResponder {
    void onKeyEventHandled(boolean handled);
}
