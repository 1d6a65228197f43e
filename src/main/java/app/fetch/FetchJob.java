package app.fetch;

import java.util.concurrent.Callable;

// What a caller fetches; its text names it.
public interface FetchJob extends Callable {
}
