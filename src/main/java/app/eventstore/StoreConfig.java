package app.eventstore;

public class StoreConfig {
    // Events older than this many milliseconds are cleaned up: seven days.
    public long cleanUpAge = 7L * 24 * 60 * 60 * 1000;
}
