/*
 * Waits for a capture result tagged with its completer's hash. On a match it takes the shared done
 * flag, removes itself from the builder's callbacks and completes the future with null.
 */
package app.camera.video;

import app.camera.impl.SessionConfigBuilder;
import app.camera.impl.TagStore;
import app.futures.Completer;

import java.util.concurrent.atomic.AtomicBoolean;

// Completes the stream-update future once a capture result carries its tag.
public class StreamUpdateCallback {
    public static final String KEY = "androidx.camera.video.VideoCapture.streamUpdate";
    public final AtomicBoolean done;
    public final Completer completer;
    public final SessionConfigBuilder builder;

    public StreamUpdateCallback(AtomicBoolean done, Completer completer, SessionConfigBuilder builder) {
        this.done = done;
        this.completer = completer;
        this.builder = builder;
    }

    // resultTags: the tags of a capture result.
    public void onCaptureCompleted(TagStore resultTags) {
        // The tag is checked first, so an unmatched result never claims the flag; once the flag is
        // claimed, later matches do nothing.
        if (Integer.valueOf(completer.hashCode()).equals(resultTags.tags.get(KEY)) && done.compareAndSet(false, true)) {
            builder.captureConfigBuilder.captureCallbacks.remove(this);
            completer.set(null);
        }
    }
}
