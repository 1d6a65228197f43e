/*
 * Holds a growable list of error listeners.
 */
package app.camera.impl;

import java.util.ArrayList;

public class ErrorListenerGroup {
    public final ArrayList errorListeners = new ArrayList();
}
