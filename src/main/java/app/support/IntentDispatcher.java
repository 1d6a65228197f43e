package app.support;

import android.content.Context;
import android.content.Intent;

// Sends intents as broadcasts through the context that the app sets.
public final class IntentDispatcher {
    public static Context context;

    public static void dispatch(Intent intent) {
        context.sendBroadcast(intent);
    }
}
