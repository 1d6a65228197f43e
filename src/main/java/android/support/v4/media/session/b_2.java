package android.support.v4.media.session;

import android.os.Looper;

public final class b_2 {
    // Capture and queue state may only change on the main thread.
    public static void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
