/*
 * Holds an executor and two untyped session config fields.
 */
package app.camera.session;

import java.util.concurrent.Executor;

public class SessionController {
    public Executor executor;
    public Object sessionConfig;
    public Object appliedConfig;
}
