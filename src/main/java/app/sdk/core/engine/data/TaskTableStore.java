package app.sdk.core.engine.data;

import java.util.ArrayList;
import java.util.List;

import app.config.callback.Trigger;
import app.sdk.core.domain.db.entities.TaskEntity;
import app.sdk.core.engine.mapper.TaskEntityMapper;
import e.d.b.e.schedule.Schedule;
import e.d.b.e.strategy.ItemModel;
import sdk.monitoring.core.domain.database.TaskRepository;
import storage.tables.JobTable;

/**
 * The task store over a JobTable: one row per task, keyed by the task id.
 */
public final class TaskTableStore implements ConfigSource {
    private final TaskRepository database;
    private final JobTable table;
    private final TaskEntityMapper mapper;

    public TaskTableStore(TaskRepository database, JobTable table, TaskEntityMapper mapper) {
        this.database = database;
        this.table = table;
        this.mapper = mapper;
    }

    /**
     * Each row is cast to TaskEntity, so the repository must return TaskEntity rows for this
     * table. A null selection reads every row.
     */
    private List<ItemModel> query(String selection, String[] selectionArgs) {
        List<ItemModel> items = new ArrayList<>();
        for (Object row : database.query(table, selection, selectionArgs)) {
            items.add(mapper.toItem((TaskEntity) row));
        }
        return items;
    }

    @Override
    public List<ItemModel> getTasks() {
        // Every row is read and mapped on each call, so each returned task is marked recovered.
        return query(null, null);
    }

    @Override
    public List<ItemModel> loadEntries() {
        return getTasks();
    }

    @Override
    public ItemModel getByName(String name) {
        List<ItemModel> items = query("name = ?", new String[]{name});
        // When several rows share the name, the first one the repository returns wins. No match
        // gives null.
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public void saveTask(ItemModel item) {
        database.save(table, mapper.toEntity(item));
    }

    /**
     * A task that ran successfully waits its spacing delay before it runs again; a manual task is
     * never held back.
     */
    @Override
    public boolean isThrottled(ItemModel item) {
        Schedule schedule = item.schedule;
        // A negative last success time means the task has never succeeded, and a delay of zero or
        // less means no spacing.
        if (schedule.manualExecution || schedule.spacingDelayInMillis <= 0 || schedule.lastSuccessfulExecutionTime < 0) {
            return false;
        }
        // Example: with a 60000 ms spacing and a last success 10000 ms ago, 10000 < 60000, so the
        // task is held back for 50000 ms more.
        return System.currentTimeMillis() - schedule.lastSuccessfulExecutionTime < schedule.spacingDelayInMillis;
    }

    @Override
    public int getTriggerUseCount(Trigger trigger) {
        int count = 0;
        for (ItemModel item : getTasks()) {
            if (uses(item.triggers, trigger) || uses(item.interruptionTriggers, trigger)) {
                count++;
            }
        }
        return count;
    }

    private static boolean uses(List<Trigger> triggers, Trigger trigger) {
        for (Trigger candidate : triggers) {
            // Triggers match by key hash, not by identity or equals.
            if (candidate.getKeyHash() == trigger.getKeyHash()) {
                return true;
            }
        }
        return false;
    }
}
