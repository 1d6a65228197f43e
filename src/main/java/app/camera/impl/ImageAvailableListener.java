/*
 * Callback told that an ImageSource has an image ready.
 */
package app.camera.impl;

public interface ImageAvailableListener {
    void onImageAvailable(ImageSource reader);
}
