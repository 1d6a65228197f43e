/*
 * Looks up a value by LookupKey and returns it as an Object.
 */
package app.lookup;

import app.keys.LookupKey;

public interface KeyedValueProvider {
    Object getCastValue(LookupKey key);
}
