package app.tasks;

// A finished task: its result, or the exception it failed with.
public class TaskResult {
    public final Object result;
    public final Exception exception;

    public TaskResult(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Object getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
