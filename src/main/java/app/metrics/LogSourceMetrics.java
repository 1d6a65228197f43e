package app.metrics;

import java.util.HashMap;

// One log source's dropped-event counts, by reason.
public class LogSourceMetrics {
    public final String logSource;
    public final HashMap droppedCounts = new HashMap();

    public LogSourceMetrics(String logSource) {
        this.logSource = logSource;
    }
}
