package app.camera.writer;

import android.media.ImageWriter;

// Forwards camera images to an ImageWriter; timestamp -1 means no override.
public class ImageForwarder {
    public final Object lock = new Object();
    public boolean closed;
    public boolean overrideTimestamp;
    public long timestamp = -1L;
    public ImageWriter imageWriter;
}
