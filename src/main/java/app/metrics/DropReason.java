/*
 * Reasons an event can be dropped; only too-old messages exist.
 */
package app.metrics;

public enum DropReason {
    MESSAGE_TOO_OLD
}
