/*
 * Runnable that hands the stored frame map to the handler's event sink when run; the format
 * argument is not kept.
 */
package app.scanner;

import java.util.Map;

// Sends a frame map through the handler's sink.
public final class SendFrameRunnable implements Runnable {
    public final FrameStreamHandler handler;
    public final Map frame;

    public SendFrameRunnable(FrameStreamHandler handler, Map frame, int format) {
        this.handler = handler;
        this.frame = frame;
    }

    @Override
    public void run() {
        handler.eventSink.send(frame);
    }
}
