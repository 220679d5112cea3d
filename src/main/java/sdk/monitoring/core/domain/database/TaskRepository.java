package sdk.monitoring.core.domain.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.sdk.core.domain.db.tables.DatabaseTable;
import sdk.monitoring.core.domain.database.table.Store;

/**
 * The SDK's one database: every table's create statement as the table gives it.
 */
public final class TaskRepository extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "task_sdk.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Tables are created in list order.
     */
    public final List<DatabaseTable> tables;

    public TaskRepository(Context context, List<DatabaseTable> tables) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade re-runs every create statement over the existing tables, so each statement
        // must accept a table that is already there.
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        for (DatabaseTable table : tables) {
            db.execSQL(table.getCreateTableSql());
        }
    }

    /**
     * Every row of the store's table matching selection (all rows when null), mapped by fromCursor;
     * rows the table maps to null are left out.
     */
    public <T> List<T> query(Store<T> store, String selection, String[] selectionArgs) {
        List<T> items = new ArrayList<>();
        // Null columns select every column. With no order given, rows come in whatever order
        // SQLite returns.
        Cursor cursor = getReadableDatabase().query(store.getTableName(), null, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                T item = store.fromCursor(cursor);
                if (item != null) {
                    items.add(item);
                }
            }
        } finally {
            // Closed even when fromCursor throws.
            cursor.close();
        }
        return items;
    }

    /** Inserts the item's row, replacing a row with the same primary key. */
    public void save(DatabaseTable table, Object item) {
        ContentValues values = table.toContentValues(item);
        // REPLACE deletes the old row and inserts a new one, so a column missing from values takes
        // its default, not its old value.
        getWritableDatabase().insertWithOnConflict(table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the number of rows deleted. A null whereClause deletes every row.
     */
    public int delete(DatabaseTable table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table.getTableName(), whereClause, whereArgs);
    }
}
