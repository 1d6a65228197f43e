/*
 * Covers frame streaming in each output format, key-event handled replies, location delivery and
 * message replies, all through MultiTaskHandler. Frames come from an 8x4 padded image sent with
 * rotation 90, and every sent map is collected in sent. The expected JPEG and NV21 sizes and bytes
 * follow from that image's layout.
 */
package app;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.camera.dispatch.FrameImage;
import app.camera.dispatch.KeyEventResponder;
import app.camera.dispatch.MultiTaskHandler;
import app.messages.MessageEntry;
import app.messages.MessageItem;
import app.messages.MessageReply;
import app.scanner.FrameStreamHandler;
import app.scanner.LocationResultHandler;
import app.scanner.OutputFormat;
import app.tasks.TaskResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameMessageTest {
    List sent = new ArrayList();
    FrameStreamHandler stream = new FrameStreamHandler();
    FakeImage image = new FakeImage(8, 4);

    Map send(OutputFormat format, int mode) throws Exception {
        // The sink collects maps, and the executor runs work inline.
        stream.eventSink = sent::add;
        stream.executor = Runnable::run;
        stream.outputFormat = format;
        // Mode 0 wraps a mode 1 handler around the stream; other modes handle the stream directly.
        new MultiTaskHandler(mode == 0 ? new MultiTaskHandler(stream, 1) : stream, mode).processImage(new FrameImage(image, 90));
        // The latch wait fails the test if the frame is not closed within five seconds.
        assertTrue(image.closed.await(5, SECONDS));
        assertTrue(stream.lastFrameTime > 0);
        return (Map) sent.get(0);
    }

    @Test
    public void jpegFrameIsTurnedByRotation() throws Exception {
        Map frame = send(OutputFormat.JPEG, 0);
        // Keys arrive in insertion order, so comparing lists checks order as well as membership.
        assertEquals(List.of("width", "height", "rotation", "jpegImage", "cropRect"), new ArrayList(frame.keySet()));
        byte[] jpeg = (byte[]) frame.get("jpegImage");
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Rotation 90 turns the 8x4 frame into a JPEG 4 wide and 8 tall.
        assertEquals(4, bitmap.getWidth());
        assertEquals(8, bitmap.getHeight());
        // The crop rectangle covers the whole 8x4 frame, since no crop was set.
        assertEquals(Map.of("left", 0, "top", 0, "right", 8, "bottom", 4), frame.get("cropRect"));
    }

    @Test
    public void nv21FrameReadsPlanesThroughStrides() throws Exception {
        Map frame = send(OutputFormat.NV21, 1);
        assertEquals(List.of("width", "height", "rotation", "nv21Image", "planes", "cropRect"), new ArrayList(frame.keySet()));
        // NV21 is 8*4 = 32 luma bytes plus 16 interleaved chroma bytes, with all row padding
        // dropped.
        byte[] expected = new byte[48];
        Arrays.fill(expected, (byte) 50);
        for (int i = 32; i < 48; i++) {
            // Chroma alternates V then U: even offsets hold 70 and odd offsets hold 60.
            expected[i] = (byte) (i % 2 == 0 ? 70 : 60);
        }
        assertArrayEquals(expected, (byte[]) frame.get("nv21Image"));
        Map chroma = (Map) ((List) frame.get("planes")).get(1);
        assertEquals(10, chroma.get("rowStride"));
        assertEquals(2, chroma.get("pixelStride"));
        // The plane entry keeps the raw 10x2 buffer, padding included, unlike the packed NV21
        // array.
        assertEquals(20, ((byte[]) chroma.get("bytes")).length);
    }

    @Test
    public void planeFormatsAndMissingSink() throws Exception {
        assertEquals(List.of("width", "height", "rotation", "planes", "cropRect"), new ArrayList(send(OutputFormat.YUV_420_888, 1).keySet()));
        sent.clear();
        // BGRA frames carry planes but no crop rectangle.
        assertEquals(List.of("width", "height", "rotation", "planes"), new ArrayList(send(OutputFormat.BGRA_8888, 1).keySet()));

        FrameStreamHandler silent = new FrameStreamHandler();
        FakeImage unsent = new FakeImage(8, 4);
        // Without a sink or executor nothing is sent and lastFrameTime stays 0, yet the frame is
        // still closed before processImage returns.
        new MultiTaskHandler(silent, 1).processImage(new FrameImage(unsent, 0));
        assertEquals(0, silent.lastFrameTime);
        assertEquals(0, unsent.closed.getCount());
    }

    @Test
    public void keyEventReadsHandled() throws Exception {
        List told = new ArrayList();
        KeyEventResponder responder = told::add;
        MultiTaskHandler handler = new MultiTaskHandler(new MultiTaskHandler(responder, 0), 0);
        handler.onHandledResult(new JSONObject("{\"handled\":true}"));
        handler.onHandledResult(new JSONObject("{\"handled\":false}"));
        // A null reply counts as not handled and is not logged.
        handler.onHandledResult(null);
        assertTrue(ShadowLog.getLogsForTag("KeyEventChannel").isEmpty());
        // A reply without the handled key also counts as false, but it logs once under
        // KeyEventChannel.
        handler.onHandledResult(new JSONObject("{}"));
        assertEquals(List.of(true, false, false, false), told);
        assertEquals(1, ShadowLog.getLogsForTag("KeyEventChannel").size());
    }

    @Test
    public void locationIsDeliveredOrNull() {
        LocationResultHandler deliver = sent::add;
        MultiTaskHandler handler = new MultiTaskHandler(deliver, 23);
        handler.onResult(new TaskResult("here", null));
        // A failed task delivers null and logs "Error finding location" under tag C.e.
        handler.onResult(new TaskResult(null, new Exception("no fix")));
        assertEquals(Arrays.asList("here", null), sent);
        assertEquals("Error finding location", ShadowLog.getLogsForTag("C.e").get(0).msg);
        // Passing a null TaskResult throws a NullPointerException whose message mentions it.
        NullPointerException e = assertThrows(NullPointerException.class, () -> handler.onResult(null));
        assertTrue(e.getMessage().contains("it"));
    }

    MessageReply reply(int kind) {
        MessageReply reply = new MessageReply(kind, sent::add);
        // Each reply starts with old, so the tests can see where the result is inserted.
        reply.results.add("old");
        return reply;
    }

    @Test
    public void voidReplyPutsNullFirstForEveryKind() {
        for (int kind = 0; kind < 3; kind++) {
            // Mode 27 ignores the value: every kind from 0 to 2 puts null ahead of old.
            new MultiTaskHandler(reply(kind), 27).onResult(new TaskResult("ignored", null));
        }
        new MultiTaskHandler(reply(0), 27).onResult(new TaskResult(null, new IllegalStateException("down")));
        // Arrays.asList is used because List.of rejects null elements.
        List result = Arrays.asList(null, "old");
        // A failure sends the exception's class name and message instead of the results list.
        assertEquals(List.of(result, result, result, List.of("java.lang.IllegalStateException", "down")), sent);
    }

    @Test
    public void typedReplyPutsResultByKind() {
        List items = List.of();
        MessageItem item = new MessageItem();
        MessageEntry entry = new MessageEntry();
        // Mode 0 inserts the typed result ahead of old; kinds 4, 3 and 1 take a list, a
        // MessageItem and a MessageEntry.
        new MultiTaskHandler(reply(4), 0).onResult(new TaskResult(items, null));
        new MultiTaskHandler(reply(3), 0).onResult(new TaskResult(item, null));
        new MultiTaskHandler(reply(1), 0).onResult(new TaskResult(entry, null));
        new MultiTaskHandler(reply(1), 0).onResult(new TaskResult(null, new Exception("lost")));
        assertEquals(List.of(List.of(items, "old"), List.of(item, "old"), List.of(entry, "old"), List.of("java.lang.Exception", "lost")), sent);
        // Kind 3 expects a MessageItem, so a MessageEntry result fails with ClassCastException.
        assertThrows(ClassCastException.class, () -> new MultiTaskHandler(reply(3), 0).onResult(new TaskResult(entry, null)));
    }
}
