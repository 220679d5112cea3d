package app.sdk.core.domain.db.tables;

import android.content.ContentValues;
import android.database.Cursor;

import sdk.monitoring.core.domain.database.table.Store;

/**
 * Maps one SDK table: its name, its create statement, and rows to and from items.
 */
public abstract class DatabaseTable<T> implements Store<T> {
    /**
     * item is untyped, so each table must cast it to its own row type.
     */
    public abstract ContentValues toContentValues(Object item);

    public abstract String getTableName();

    public abstract T fromCursor(Cursor cursor);

    public abstract String getCreateTableSql();

    /**
     * Throws IllegalArgumentException when the cursor lacks the column, instead of returning -1.
     */
    public int getColumnIndex(String column, Cursor cursor) {
        return cursor.getColumnIndexOrThrow(column);
    }

    /**
     * Booleans are stored as 1/0.
     */
    public boolean getBoolean(String column, Cursor cursor) {
        // Any nonzero int reads as true, not only 1.
        return cursor.getInt(getColumnIndex(column, cursor)) != 0;
    }
}
