/*
 * Mutable holder whose four fields build() passes, in order, to the ClientMetrics constructor.
 */
package app.support;

import app.metrics.ClientMetrics;

import java.util.ArrayList;

public class MetricsBuilder {
    public Object window;
    public ArrayList logSourceMetrics;
    public Object globalMetrics;
    public String appNamespace;

    public ClientMetrics build() {
        return new ClientMetrics(window, logSourceMetrics, globalMetrics, appNamespace);
    }
}
