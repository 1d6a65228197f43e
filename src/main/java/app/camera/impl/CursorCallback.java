/*
 * Folds cursor rows into metrics: the first column names a log source, and the reason and count
 * columns go into that source's dropped counts.
 */
package app.camera.impl;

import android.database.Cursor;

import app.eventstore.EventStore;
import app.metrics.LogSourceMetrics;
import app.support.MetricsBuilder;

import java.util.HashMap;

// Kind 5: reads (log_source, reason, events_dropped_count) rows into per-source metrics.
public final class CursorCallback {
    public final HashMap metricsBySource;
    public final MetricsBuilder builder;

    public CursorCallback(EventStore store, HashMap metricsBySource, MetricsBuilder builder, int kind) {
        this.metricsBySource = metricsBySource;
        this.builder = builder;
    }

    public Object apply(Cursor cursor) {
        while (cursor.moveToNext()) {
            String source = cursor.getString(0);
            LogSourceMetrics metrics = (LogSourceMetrics) metricsBySource.get(source);
            // A source seen for the first time gets one LogSourceMetrics, added once to both the
            // map and the builder list, so later rows for that source reuse it.
            if (metrics == null) {
                metrics = new LogSourceMetrics(source);
                metricsBySource.put(source, metrics);
                builder.logSourceMetrics.add(metrics);
            }
            metrics.droppedCounts.put(cursor.getInt(1), cursor.getLong(2));
        }
        return builder.build();
    }
}
