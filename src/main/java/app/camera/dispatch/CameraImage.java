/*
 * A FrameImage built from an android Image and its rotation degrees.
 */
package app.camera.dispatch;

import android.media.Image;

public class CameraImage extends FrameImage {
    public CameraImage(Image image, int rotationDegrees) {
        super(image, rotationDegrees);
    }
}
