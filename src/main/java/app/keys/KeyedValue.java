/*
 * An empty value type with no members.
 */
package app.keys;

public class KeyedValue {
}
