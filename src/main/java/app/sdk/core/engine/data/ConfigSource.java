package app.sdk.core.engine.data;

import java.util.List;

import androidx.annotation.Nullable;
import app.config.callback.Trigger;
import e.d.b.e.strategy.ItemModel;

/**
 * The task store: the scheduled tasks, kept across restarts.
 */
public interface ConfigSource {
    List<ItemModel> getTasks();

    /** Same as getTasks(). */
    List<ItemModel> loadEntries();

    /**
     * Null when no task has this name. saveTask matches by id, so a new id with an existing name
     * leaves two tasks with that name.
     */
    @Nullable
    ItemModel getByName(String name);

    /** Adds the task, or replaces the stored task with the same id. */
    void saveTask(ItemModel item);

    /** True while the task's spacing delay since its last successful run has not passed. */
    boolean isThrottled(ItemModel item);

    /** How many stored tasks wait on a trigger of this trigger's type. */
    int getTriggerUseCount(Trigger trigger);
}
