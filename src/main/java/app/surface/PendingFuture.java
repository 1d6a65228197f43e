/*
 * Holds a Completer reference, null until a caller assigns it.
 */
package app.surface;

import app.futures.Completer;

public class PendingFuture {
    public Completer completer;
}
