/*
 * Robolectric unit tests that build a MultiTaskHandler around different target objects, each
 * paired with an integer mode, and check what it yields through apply, onResult, createInstance,
 * the value getters, FutureAdapter.getFuture and onFutureDone. Most tests hand the handler a live
 * object, then drive that object (a completer, a scheduled task, a queued runnable) and assert the
 * effect on the returned future. The label helper shows the text onFutureDone gives for a target
 * and mode.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;

import app.camera.audio.AudioInput;
import app.camera.dispatch.FutureAdapter;
import app.camera.dispatch.MultiTaskHandler;
import app.chain.ChainedFuture;
import app.fetch.FetchJob;
import app.futures.Completer;
import app.keys.KeyedValue;
import app.reflection.ReflectionHelper;
import app.support.IntentDispatcher;
import app.support.ResultHolder;
import app.surface.PendingFuture;
import app.surface.SurfaceOutput;
import app.transform.ResultFunction;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallCallbacksTest {
    /**
     * The field initializer sets built to true, so it reads true only when the constructor body
     * actually ran; the allocation test relies on this to tell construction from raw allocation.
     */
    public static class Built {
        public boolean built = true;
    }

    /**
     * Its constructor always throws, so the test can check how a constructor failure is wrapped
     * and reported.
     */
    public static class Broken {
        public Broken() {
            throw new IllegalStateException("broken");
        }
    }

    /**
     * Builds a throwaway handler and passes a Completer over a fresh, never-completed
     * CompletableFuture, so the result depends only on the target and mode.
     */
    Object label(Object target, int mode) {
        return new MultiTaskHandler(target, mode).onFutureDone(new Completer(new CompletableFuture()));
    }

    @Test
    public void transformMakesAsyncResult() throws Exception {
        // Returns a ChainedFuture that is already complete, so apply("a") should resolve at once
        // to "a!" without waiting on another thread.
        ResultFunction function = input -> {
            ChainedFuture future = new ChainedFuture();
            future.complete(input + "!");
            return future;
        };
        assertEquals("a!", new MultiTaskHandler(function, 0).apply("a").get());
    }

    @Test
    public void taskResultsDispatchCompleteAndCancel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List received = new ArrayList();
        context.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("app.DONE"), Context.RECEIVER_NOT_EXPORTED);
        // The handler reaches the Context through this static field, so it must be set before
        // onResult runs, or no broadcast can be sent.
        IntentDispatcher.context = context;
        new MultiTaskHandler(new Intent("app.DONE"), 8).onResult(null);
        // Broadcasts are delivered on the main looper, and Robolectric holds them until the looper
        // is idled, so received stays empty before this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("app.DONE"), received);

        ResultHolder holder = new ResultHolder();
        new MultiTaskHandler(holder, 9).onResult(null);
        assertTrue(holder.pending.isDone());

        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // A one-hour delay keeps the task pending, so isCancelled can only become true because
        // onResult cancelled it.
        ScheduledFuture scheduled = scheduler.schedule(() -> { }, 1, TimeUnit.HOURS);
        new MultiTaskHandler(scheduled, 10).onResult(null);
        assertTrue(scheduled.isCancelled());
        scheduler.shutdown();
    }

    @Test
    public void constructorCreatesOrReportsItsFailure() throws Exception {
        assertTrue(((Built) new MultiTaskHandler(Built.class.getConstructor(), 11).createInstance()).built);
        Constructor broken = Broken.class.getConstructor();
        RuntimeException e = assertThrows(RuntimeException.class, () -> new MultiTaskHandler(broken, 11).createInstance());
        // The message embeds ReflectionHelper.describe of the constructor, and the cause keeps the
        // original "broken" exception from the constructor body.
        assertEquals("Failed to invoke constructor '" + ReflectionHelper.describe(broken) + "' with no args", e.getMessage());
        assertEquals("broken", e.getCause().getMessage());
    }

    @Test
    public void allocationSkipsConstructor() {
        // False here proves the instance was allocated without running the constructor or field
        // initializers, so built keeps its default value.
        assertFalse(((Built) new MultiTaskHandler(Built.class, 0).createInstance()).built);
        // An interface has no instance to allocate, so creation fails with a message that names
        // the interface.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new MultiTaskHandler(Runnable.class, 0).createInstance());
        assertTrue(e.getMessage().startsWith("Unable to create instance of interface java.lang.Runnable."));
    }

    @Test
    public void valueProvidersReturnTarget() {
        KeyedValue value = new KeyedValue();
        assertSame(value, new MultiTaskHandler(value, 0).getCastValue(null));
        assertSame(value, new MultiTaskHandler(value, 0).getValue(null));
    }

    @Test
    public void fetchRunsOnIoExecutor() throws Exception {
        FetchJob job = () -> Thread.currentThread().getName();
        FutureAdapter fetched = FutureAdapter.getFuture(new MultiTaskHandler(job, 3));
        // The job returns the name of the thread it ran on, so a name that differs from the test
        // thread shows it ran off the caller's thread.
        assertNotEquals(Thread.currentThread().getName(), fetched.future.get(5, TimeUnit.SECONDS));
        assertTrue(((String) label(job, 3)).startsWith(job + " [fetch@"));

        FetchJob failing = () -> {
            throw new IllegalStateException("offline");
        };
        // An exception thrown by the job comes back as an ExecutionException from get, with the
        // original exception as its cause.
        ExecutionException e = assertThrows(ExecutionException.class, () -> FutureAdapter.getFuture(new MultiTaskHandler(failing, 3)).future.get(5, TimeUnit.SECONDS));
        assertEquals("offline", e.getCause().getMessage());
    }

    @Test
    public void completerIsHandedOn() {
        PendingFuture pending = new PendingFuture();
        FutureAdapter settable = FutureAdapter.getFuture(new MultiTaskHandler(pending, 13));
        // Setting the target's completer from outside must complete the future that getFuture
        // returned, so the two share one completion.
        pending.completer.set("set");
        assertEquals("set", settable.future.getNow(null));
        assertEquals("SettableFuture hashCode: " + pending.hashCode(), label(pending, 13));

        SurfaceOutput output = new SurfaceOutput();
        FutureAdapter closing = FutureAdapter.getFuture(new MultiTaskHandler(output, 14));
        // Completing the close completer with null still counts as completion, so isDone is the
        // check rather than a value.
        output.closeCompleter.set(null);
        assertTrue(closing.future.isDone());
        assertEquals("SurfaceOutputImpl close future complete", label(output, 14));
    }

    @Test
    public void audioSourceIsReleasedOnItsExecutor() {
        AudioInput input = new AudioInput();
        List<Runnable> posted = new ArrayList<>();
        // The executor only collects runnables instead of running them, so the test decides when
        // release happens and can inspect state before it.
        input.executor = posted::add;
        input.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096);
        assertEquals(AudioRecord.STATE_INITIALIZED, input.audioRecord.getState());
        assertEquals("AudioSource-release", label(input, 19));
        FutureAdapter released = FutureAdapter.getFuture(new MultiTaskHandler(input, 19));
        // The test runs the second queued runnable, index 1, and then expects the AudioRecord to
        // be released and the future from getFuture to be done.
        posted.get(1).run();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, input.audioRecord.getState());
        assertTrue(released.future.isDone());
    }
}
