/*
 * Maps an input to an AsyncResult.
 */
package app.chain;

import app.listenable.AsyncResult;

public interface AsyncTransform {
    AsyncResult apply(Object input);
}
