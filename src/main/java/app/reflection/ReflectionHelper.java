/*
 * Builds a readable signature string for a constructor.
 */
package app.reflection;

import java.lang.reflect.Constructor;

public final class ReflectionHelper {
    // For example "app.Foo#Foo(java.lang.String)".
    public static String describe(Constructor constructor) {
        // The part after '#' is the declaring class's simple name, so a nested class
        // app.Outer$Inner gives app.Outer$Inner#Inner(.
        StringBuilder text = new StringBuilder(constructor.getDeclaringClass().getName())
                .append('#').append(constructor.getDeclaringClass().getSimpleName()).append('(');
        Class[] types = constructor.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            // The separator goes only before the second and later types, and array types appear in
            // getName form, such as [I.
            text.append(i > 0 ? ", " : "").append(types[i].getName());
        }
        return text.append(')').toString();
    }
}
