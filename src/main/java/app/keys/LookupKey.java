/*
 * A memberless key type, used as the lookup argument of KeyedValueProvider.
 */
package app.keys;

public class LookupKey {
}
