/*
 * Checks the event store's dropped-event metrics, age cleanup, metrics reset and transport
 * rescheduling, each run as a database task through MultiTaskHandler. The store's clock reads the
 * test's now field, so a test moves time by assigning it.
 */
package app;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;

import app.camera.dispatch.MultiTaskHandler;
import app.eventstore.Clock;
import app.eventstore.EventStore;
import app.eventstore.StoreConfig;
import app.metrics.ClientMetrics;
import app.metrics.DropReason;
import app.metrics.LogSourceMetrics;
import app.uploader.MetricsUploader;
import app.uploader.WorkInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    long now = 1000000;
    EventStore store = new EventStore(RuntimeEnvironment.getApplication(), "events.db", new Clock() {
        public long getTime() {
            return now;
        }
    }, new StoreConfig());

    void event(String transport, long timestamp) {
        // Rows go straight into the events table as a transport name and a millisecond timestamp.
        store.getDatabase().execSQL("INSERT INTO events VALUES (?, ?)", new Object[] {transport, timestamp});
    }

    long count(String sql) {
        return DatabaseUtils.longForQuery(store.getDatabase(), sql, null);
    }

    @Test
    public void metricsHoldDroppedCountsBySource() {
        store.recordDroppedEvents(3, DropReason.MESSAGE_TOO_OLD, "a");
        store.recordDroppedEvents(2, DropReason.MESSAGE_TOO_OLD, "b");
        store.getDatabase().execSQL("INSERT INTO log_event_dropped VALUES ('a', 4, 5)");
        // Mode 4 builds ClientMetrics; counts recorded as MESSAGE_TOO_OLD are expected under key
        // 0, and the raw row adds 5 under key 4 for source a.
        ClientMetrics metrics = (ClientMetrics) new MultiTaskHandler(store, 4).runDatabaseTask();
        assertEquals(2, metrics.logSourceMetrics.size());
        for (Object item : metrics.logSourceMetrics) {
            LogSourceMetrics source = (LogSourceMetrics) item;
            assertEquals(source.logSource.equals("a") ? Map.of(0, 3L, 4, 5L) : Map.of(0, 2L), source.droppedCounts);
        }
    }

    @Test
    public void cleanUpDeletesOldEventsAsDropped() {
        store.config.cleanUpAge = 600000;
        store.recordDroppedEvents(1, DropReason.MESSAGE_TOO_OLD, "a");
        event("a", 100000);
        event("a", 399999);
        event("b", 300000);
        event("a", 400000);
        // With now at 1000000 and an age of 600000 the cutoff is 400000; the three older rows are
        // deleted and the row at exactly 400000 stays.
        assertEquals(3, new MultiTaskHandler(store, 5).runDatabaseTask());
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE timestamp_ms = 400000"));
        assertEquals(1, count("SELECT COUNT(*) FROM events"));
        // Deleted rows are added to each source's dropped count: a goes from 1 to 1 + 2 = 3, and b
        // starts at 1.
        assertEquals(3, count("SELECT events_dropped_count FROM log_event_dropped WHERE log_source = 'a'"));
        assertEquals(1, count("SELECT events_dropped_count FROM log_event_dropped WHERE log_source = 'b'"));
    }

    @Test
    public void uploadResetClearsCountsAndStampsTime() {
        store.recordDroppedEvents(1, DropReason.MESSAGE_TOO_OLD, "a");
        MetricsUploader uploader = new MetricsUploader();
        uploader.store = store;
        now = 2000000;
        // Mode 6 returns null, empties the dropped counts and stamps the upload time from the
        // clock, here 2000000.
        assertNull(new MultiTaskHandler(uploader, 6).runDatabaseTask());
        assertEquals(0, count("SELECT COUNT(*) FROM log_event_dropped"));
        assertEquals(now, count("SELECT last_metrics_upload_ms FROM global_log_event_state"));
    }

    @Test
    public void everyTransportIsRescheduled() {
        event("a", 1);
        event("b", 2);
        event("a", 3);
        List scheduled = new ArrayList();
        WorkInitializer initializer = new WorkInitializer();
        initializer.store = store;
        initializer.scheduler = (context, attempt, force) -> scheduled.add(context.name + attempt + force);
        // Mode 0 schedules each distinct transport once, with attempt 1 and force false, even
        // though a has two events.
        assertNull(new MultiTaskHandler(initializer, 0).runDatabaseTask());
        // Sorted so the check does not depend on scheduling order.
        scheduled.sort(null);
        assertEquals(List.of("a1false", "b1false"), scheduled);
    }
}
