/*
 * Single-method function that maps one Object input to an Object output.
 */
package app.transform;

public interface ResultFunction {
    Object transform(Object input);
}
