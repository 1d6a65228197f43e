/*
 * Callback that is given a finished TaskResult, whether it succeeded or failed.
 */
package app.tasks;

public interface CompletionListener {
    void onResult(TaskResult result);
}
