/*
 * Converts YUV_420_888 frames to NV21 and to JPEG. toJpeg builds NV21 first, turns each pixel into
 * ARGB with integer BT.601 math, then crops and rotates in one Bitmap step before compressing.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;

import app.camera.dispatch.FrameImage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

// Converts YUV_420_888 frames.
public final class ImageConverter {
    // NV21: the Y plane, then V and U interleaved, each read through its strides.
    public static byte[] toNv21(FrameImage frame) {
        int width = frame.width;
        int height = frame.height;
        Image.Plane[] planes = frame.getImage().getPlanes();
        // A full Y plane plus quarter-size V and U: a 4x2 frame takes 8 + 4 = 12 bytes.
        byte[] out = new byte[width * height * 3 / 2];
        int i = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                out[i++] = sample(planes[0], row, col);
            }
        }
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // V is written before U, giving the VU order that NV21 uses.
                out[i++] = sample(planes[2], row, col);
                out[i++] = sample(planes[1], row, col);
            }
        }
        return out;
    }

    static byte sample(Image.Plane plane, int row, int col) {
        ByteBuffer buffer = plane.getBuffer();
        // Strides let padded rows and interleaved chroma be read the same way: with row stride 8
        // and pixel stride 2, row 1, column 3 reads byte 14.
        return buffer.get(row * plane.getRowStride() + col * plane.getPixelStride());
    }

    // The rect of the frame, turned by rotation degrees, as JPEG.
    public static byte[] toJpeg(FrameImage frame, Rect rect, int quality, int rotation) {
        int width = frame.width;
        int height = frame.height;
        byte[] nv21 = toNv21(frame);
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = (nv21[row * width + col] & 0xff) - 16;
                // Each 2x2 block of pixels shares one V,U pair, found row/2 rows of width bytes
                // into the chroma area.
                int uv = width * height + (row / 2) * width + (col / 2) * 2;
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // Fixed point with 8 fraction bits, where adding 128 rounds before the shift: Y
                // 235 with U and V at 128 gives y 219, so r = (298*219 + 128) >> 8 = 255.
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // The crop rect is in the unrotated bitmap's coordinates, and the matrix then turns the
        // cropped part.
        Bitmap turned = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        turned.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
