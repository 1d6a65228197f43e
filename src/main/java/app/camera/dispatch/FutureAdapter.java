/*
 * Creates a CompletableFuture and hands its Completer to the resolver synchronously, so the
 * resolver can keep it before getFuture returns; the resolver's returned label is discarded.
 */
package app.camera.dispatch;

import app.futures.Completer;
import app.futures.CompleterResolver;

import java.util.concurrent.CompletableFuture;

// A future whose Completer is handed to a resolver.
public class FutureAdapter {
    public final CompletableFuture future = new CompletableFuture();

    public static FutureAdapter getFuture(CompleterResolver resolver) {
        FutureAdapter adapter = new FutureAdapter();
        resolver.onFutureDone(new Completer(adapter.future));
        return adapter;
    }
}
