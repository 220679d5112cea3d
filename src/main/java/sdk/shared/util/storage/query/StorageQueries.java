package sdk.shared.util.storage.query;

import java.util.List;

import sdk.monitoring.core.domain.database.TaskRepository;
import sdk.monitoring.core.domain.database.table.Store;

/**
 * Reads whole tables through the SDK database.
 */
public final class StorageQueries {
    private StorageQueries() {
    }

    /**
     * Passes selection and args straight through, so a null selection reads every row.
     */
    public static <T> List<T> queryAll(TaskRepository repository, Store<T> store, String selection, String[] selectionArgs) {
        return repository.query(store, selection, selectionArgs);
    }

    /**
     * Form with defaults: bit 1 of mask gives selection its default (null, all rows), bit 2 gives
     * selectionArgs its default (null).
     */
    public static <T> List<T> queryAll(TaskRepository repository, Store<T> store, String selection, String[] selectionArgs, int mask, Object marker) {
        // For example, mask 6 nulls both, mask 2 nulls only selection, mask 4 only selectionArgs,
        // and mask 0 keeps both as given.
        return queryAll(repository, store, (mask & 2) != 0 ? null : selection, (mask & 4) != 0 ? null : selectionArgs);
    }
}
