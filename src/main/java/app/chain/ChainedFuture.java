/*
 * A CompletableFuture that is also an AsyncResult.
 */
package app.chain;

import app.listenable.AsyncResult;

import java.util.concurrent.CompletableFuture;

public class ChainedFuture extends CompletableFuture implements AsyncResult {
}
