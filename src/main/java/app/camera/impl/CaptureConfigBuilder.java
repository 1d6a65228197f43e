/*
 * Collects capture callbacks in order and holds a TagStore as its tag bundle.
 */
package app.camera.impl;

import java.util.ArrayList;

public class CaptureConfigBuilder {
    public final Object tagBundle = new TagStore();
    public final ArrayList captureCallbacks = new ArrayList();

    public void addCaptureCallback(Object callback) {
        captureCallbacks.add(callback);
    }
}
