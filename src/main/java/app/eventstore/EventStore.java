/*
 * Keeps events and dropped-event counts in SQLite at schema version 1. onCreate makes three tables
 * and seeds the state table's single row with the clock's time. recordDroppedEvents adds to a
 * count kept per source and reason. runInTransaction and readCursor wrap callers' work so the
 * transaction ends and the cursor closes even when that work throws.
 */
package app.eventstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.camera.impl.CursorCallback;
import app.functions.StoreQuery;
import app.metrics.DropReason;

// The events waiting for upload and the counts of dropped ones, in SQLite.
public class EventStore extends SQLiteOpenHelper {
    public final Clock clock;
    public final StoreConfig config;

    public EventStore(Context context, String name, Clock clock, StoreConfig config) {
        super(context, name, null, 1);
        this.clock = clock;
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL)");
        // The primary key allows one row per source and reason, which recordDroppedEvents relies
        // on.
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))");
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)");
        // The last upload time starts as the time the database was created.
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[] {clock.getTime()});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public static Object readCursor(Cursor cursor, CursorCallback callback) {
        try {
            return callback.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    public void recordDroppedEvents(int count, DropReason reason, String logSource) {
        SQLiteDatabase db = getDatabase();
        // Insert-or-ignore makes sure the row exists, starting at 0, so the update below always
        // finds it; dropping 3 and then 2 leaves 5.
        db.execSQL("INSERT OR IGNORE INTO log_event_dropped VALUES (?, ?, 0)", new Object[] {logSource, reason.ordinal()});
        db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?", new Object[] {count, logSource, reason.ordinal()});
    }

    public Object runInTransaction(StoreQuery query) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = query.apply(db);
            // Only a query that returns normally commits; a throw skips this, so endTransaction
            // rolls the transaction back.
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
