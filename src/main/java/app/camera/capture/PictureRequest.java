package app.camera.capture;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

// A caller's picture: its result gets the image or the failure.
public class PictureRequest {
    public int remainingRetries;
    public Executor callbackExecutor;
    public final CompletableFuture result = new CompletableFuture();
}
