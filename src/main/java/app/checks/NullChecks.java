/*
 * Throws a NullPointerException naming the parameter or expression when the value is null, and
 * returns normally otherwise.
 */
package app.checks;

public final class NullChecks {
    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter " + name + " must not be null");
        }
    }

    public static void checkExpression(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
