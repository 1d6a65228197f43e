/*
 * Holds an image's rotation in degrees, fixed at construction.
 */
package app.camera.dispatch;

public class ImageInfo {
    public final int rotationDegrees;

    public ImageInfo(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
