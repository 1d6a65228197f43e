/*
 * Holds a metrics window, per-source metrics, global metrics and the app namespace in final
 * fields; the list is stored as passed, not copied.
 */
package app.metrics;

import java.util.List;

public class ClientMetrics {
    public final Object window;
    public final List logSourceMetrics;
    public final Object globalMetrics;
    public final String appNamespace;

    public ClientMetrics(Object window, List logSourceMetrics, Object globalMetrics, String appNamespace) {
        this.window = window;
        this.logSourceMetrics = logSourceMetrics;
        this.globalMetrics = globalMetrics;
        this.appNamespace = appNamespace;
    }
}
