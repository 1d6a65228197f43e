/*
 * A second message type with no members.
 */
package app.messages;

public class MessageItem {
}
