package sdk.monitoring.core.domain.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.sdk.core.domain.db.tables.DatabaseTable;
import sdk.monitoring.core.domain.database.table.Store;
import storage.tables.JobTable;

/**
 * The SDK's one database: every table's create statement as the table gives it, plus the columns
 * that JobTable writes and reads but a job table created by an earlier create statement lacks.
 */
public final class TaskRepository extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "task_sdk.db";
    public static final int DATABASE_VERSION = 1;

    /** Columns JobTable.toContentValues writes that an earlier JobTable.getCreateTableSql did not declare. */
    private static final String[][] JOB_TABLE_EXTRA_COLUMNS = {
            {"added_time", "INTEGER"},
            {"schedule_type", "TEXT NOT NULL DEFAULT 'FIXED_WINDOW'"},
            {"is_scheduled_in_pipeline", "INTEGER DEFAULT 0"},
            {"is_network_intensive", "INTEGER DEFAULT 0"},
            {"reschedule_on_fail_from_this_task_onwards", "TEXT"},
            {"spacing_delay_in_millis", "INTEGER DEFAULT 0"},
    };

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
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        for (DatabaseTable table : tables) {
            db.execSQL(table.getCreateTableSql());
            if (table instanceof JobTable) {
                addMissingJobColumns(db, table.getTableName());
            }
        }
    }

    private static void addMissingJobColumns(SQLiteDatabase db, String tableName) {
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        for (String[] column : JOB_TABLE_EXTRA_COLUMNS) {
            if (!existing.contains(column[0])) {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column[0] + " " + column[1]);
            }
        }
    }

    /**
     * Every row of the store's table matching selection (all rows when null), mapped by fromCursor;
     * rows the table maps to null are left out.
     */
    public <T> List<T> query(Store<T> store, String selection, String[] selectionArgs) {
        List<T> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(store.getTableName(), null, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                T item = store.fromCursor(cursor);
                if (item != null) {
                    items.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** Inserts the item's row, replacing a row with the same primary key. */
    public void save(DatabaseTable table, Object item) {
        ContentValues values = table.toContentValues(item);
        getWritableDatabase().insertWithOnConflict(table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(DatabaseTable table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table.getTableName(), whereClause, whereArgs);
    }
}
