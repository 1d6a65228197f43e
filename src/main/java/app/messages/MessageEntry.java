/*
 * An empty message type with no fields or methods.
 */
package app.messages;

public class MessageEntry {
}
