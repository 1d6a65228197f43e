/*
 * Immutable holder of a transport name; schedulers read the name field.
 */
package app.transport;

public class TransportContext {
    public final String name;

    public TransportContext(String name) {
        this.name = name;
    }
}
