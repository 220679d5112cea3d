package sdk.monitoring.core.domain.database.table;

import android.database.Cursor;

/**
 * A table that rows of T are read from.
 */
public interface Store<T> {
    String getTableName();

    /**
     * Reads the cursor's current row. A null result makes TaskRepository.query skip that row.
     */
    T fromCursor(Cursor cursor);
}
