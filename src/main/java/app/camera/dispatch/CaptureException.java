/*
 * A checked exception for a capture, carrying a message and a cause.
 */
package app.camera.dispatch;

public class CaptureException extends Exception {
    public CaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
