/*
 * Holds one CompletableFuture, created incomplete along with the holder.
 */
package app.support;

import java.util.concurrent.CompletableFuture;

public class ResultHolder {
    public final CompletableFuture pending = new CompletableFuture();
}
