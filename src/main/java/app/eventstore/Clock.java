/*
 * Gives wall-clock time in milliseconds since the epoch.
 */
package app.eventstore;

public class Clock {
    public long getTime() {
        return System.currentTimeMillis();
    }
}
