/*
 * Reads the distinct transport names from the events table, in the order SQLite returns them, into
 * a list of TransportContext.
 */
package app.functions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.transport.TransportContext;

import java.util.ArrayList;

// Kind 5: one TransportContext per transport name among the stored events.
public final class StoreQuery {
    public StoreQuery(int kind) {
    }

    public Object apply(SQLiteDatabase db) {
        ArrayList contexts = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT DISTINCT transport_name FROM events", new String[0]);
        try {
            while (cursor.moveToNext()) {
                contexts.add(new TransportContext(cursor.getString(0)));
            }
        } finally {
            // Closing in finally frees the cursor even if reading a row throws.
            cursor.close();
        }
        return contexts;
    }
}
