/*
 * Wraps an android Image, reading its width and height once at construction and keeping its
 * rotation in an ImageInfo; close closes the underlying Image.
 */
package app.camera.dispatch;

import android.media.Image;

// One camera frame and its rotation.
public class FrameImage {
    public final Image image;
    public final int width;
    public final int height;
    public final ImageInfo imageInfo;

    public FrameImage(Image image, int rotationDegrees) {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.imageInfo = new ImageInfo(rotationDegrees);
    }

    public Image getImage() {
        return image;
    }

    public void close() {
        image.close();
    }
}
