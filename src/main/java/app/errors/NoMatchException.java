/*
 * An unchecked exception with no message or cause of its own.
 */
package app.errors;

public class NoMatchException extends RuntimeException {
}
