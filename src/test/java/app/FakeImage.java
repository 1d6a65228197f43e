/*
 * Builds an in-memory YUV_420_888 image whose planes carry row padding, so readers must follow row
 * and pixel stride to get clean samples. Closing counts down a latch that tests await.
 */
package app;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

// Stands in for the camera device's YUV_420_888 frames: Y samples 50, U 60, V 70, padding 99.
public class FakeImage extends Image {
    public final int width;
    public final int height;
    public final Plane[] planes;
    public final CountDownLatch closed = new CountDownLatch(1);

    public FakeImage(int width, int height) {
        this.width = width;
        this.height = height;
        // Sets the base Image's protected validity flag so the image starts out usable.
        mIsImageValid = true;
        // For 8x4 the Y plane is 11x4 = 44 bytes, and U and V are each 10x2 = 20 bytes.
        planes = new Plane[] {plane(50, width + 3, 1, height), plane(60, width + 2, 2, height / 2), plane(70, width + 2, 2, height / 2)};
    }

    Plane plane(int sample, int rowStride, int pixelStride, int rows) {
        byte[] bytes = new byte[rowStride * rows];
        for (int i = 0; i < bytes.length; i++) {
            // A byte holds the sample only in a column below width that falls on the pixel stride;
            // for example, a chroma row stride of 10 with width 8 puts samples at columns 0, 2, 4
            // and 6.
            bytes[i] = (byte) (i % rowStride < width && i % rowStride % pixelStride == 0 ? sample : 99);
        }
        return new Plane() {
            public int getRowStride() {
                return rowStride;
            }

            public int getPixelStride() {
                return pixelStride;
            }

            public ByteBuffer getBuffer() {
                // Each call returns a new wrapper, so one caller's reads never move another's
                // position.
                return ByteBuffer.wrap(bytes);
            }
        };
    }

    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getTimestamp() {
        return 0;
    }

    public int getTransform() {
        return 0;
    }

    public int getScalingMode() {
        return 0;
    }

    public Plane[] getPlanes() {
        return planes;
    }

    public void close() {
        closed.countDown();
    }
}
