/*
 * Holds a closeCompleter reference, null until a caller assigns it.
 */
package app.surface;

import app.futures.Completer;

public class SurfaceOutput {
    public Completer closeCompleter;
}
