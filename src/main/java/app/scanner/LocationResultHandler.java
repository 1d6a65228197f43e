/*
 * Callback that receives one location result as a plain Object.
 */
package app.scanner;

public interface LocationResultHandler {
    void deliver(Object location);
}
