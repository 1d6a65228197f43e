/*
 * Turns a camera frame into maps for an event sink: size and rotation, the crop rectangle, and a
 * byte copy of each plane with its strides. Every map is a LinkedHashMap, so keys reach the sink
 * in the order they were put. The format, sink and executor are public fields that the caller sets
 * before frames are processed.
 */
package app.scanner;

import android.graphics.Rect;
import android.media.Image;

import app.camera.dispatch.FrameImage;
import app.channel.EventSink;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;

// Streams camera frames, in the output format, to an event sink.
public class FrameStreamHandler {
    public EventSink eventSink;
    public Executor executor;
    /**
     * Defaults to JPEG until a caller sets another format.
     */
    public OutputFormat outputFormat = OutputFormat.JPEG;
    public long lastFrameTime;

    public LinkedHashMap createFrameMap(FrameImage image) {
        LinkedHashMap map = new LinkedHashMap();
        map.put("width", image.width);
        map.put("height", image.height);
        map.put("rotation", image.imageInfo.getRotationDegrees());
        return map;
    }

    public static LinkedHashMap getCropRect(FrameImage image) {
        Rect rect = image.getImage().getCropRect();
        LinkedHashMap map = new LinkedHashMap();
        map.put("left", rect.left);
        map.put("top", rect.top);
        map.put("right", rect.right);
        map.put("bottom", rect.bottom);
        return map;
    }

    public static List getPlanes(FrameImage image) {
        ArrayList planes = new ArrayList();
        for (Image.Plane plane : image.getImage().getPlanes()) {
            // duplicate() shares the content but has its own position, so copying leaves the plane
            // buffer's position unchanged; only the bytes from position to limit are copied.
            ByteBuffer buffer = plane.getBuffer().duplicate();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            LinkedHashMap map = new LinkedHashMap();
            map.put("bytes", bytes);
            map.put("rowStride", plane.getRowStride());
            map.put("pixelStride", plane.getPixelStride());
            planes.add(map);
        }
        return planes;
    }
}
