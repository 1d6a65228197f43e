/*
 * Maps tag keys to values in a mutable HashMap.
 */
package app.camera.impl;

import java.util.HashMap;

public class TagStore {
    public final HashMap tags = new HashMap();
}
