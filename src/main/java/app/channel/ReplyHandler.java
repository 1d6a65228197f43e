/*
 * Callback given the reply once a message is handled.
 */
package app.channel;

public interface ReplyHandler {
    void onHandledResult(Object reply);
}
