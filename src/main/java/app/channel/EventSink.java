/*
 * Accepts one event object at a time.
 */
package app.channel;

public interface EventSink {
    void send(Object event);
}
