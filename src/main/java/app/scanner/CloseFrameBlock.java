/*
 * Runnable that closes its frame image when run; of the constructor's arguments, only the image is
 * kept.
 */
package app.scanner;

import app.camera.dispatch.FrameImage;

// Closes a frame once it is sent.
public final class CloseFrameBlock implements Runnable {
    public final FrameImage image;

    public CloseFrameBlock(FrameStreamHandler handler, FrameImage image, Object continuation) {
        this.image = image;
    }

    @Override
    public void run() {
        image.close();
    }
}
