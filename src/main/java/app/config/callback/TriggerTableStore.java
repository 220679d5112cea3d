package app.config.callback;

import java.util.ArrayList;
import java.util.List;

import app.sdk.core.domain.db.entities.TriggerEntity;
import sdk.monitoring.core.domain.database.TaskRepository;
import storage.tables.TriggerTable;

/**
 * The known triggers, kept in the triggers table: id = the trigger's key hash, name = its
 * TriggerType name. Rows are turned back into triggers by the factory.
 */
public final class TriggerTableStore implements TriggerStore {
    private final TaskRepository database;
    private final TriggerTable table;
    private final TriggerFactory triggerFactory;

    public TriggerTableStore(TaskRepository database, TriggerTable table, TriggerFactory triggerFactory) {
        this.database = database;
        this.table = table;
        this.triggerFactory = triggerFactory;
    }

    @Override
    public List<Trigger> getTriggers() {
        List<Trigger> triggers = new ArrayList<>();
        // Null selection and arguments read every row. A row whose name matches no TriggerType is
        // skipped but left in the table.
        for (Object row : database.query(table, null, null)) {
            // The factory hands out one shared instance per type, so rows of the same type yield
            // the same object.
            Trigger trigger = triggerFactory.create(((TriggerEntity) row).name);
            if (trigger != null) {
                triggers.add(trigger);
            }
        }
        return triggers;
    }

    @Override
    public void addTrigger(Trigger trigger) {
        // The key hash becomes the row id; hasTrigger and removeTrigger look rows up by it alone.
        database.save(table, new TriggerEntity(trigger.getKeyHash(), trigger.getTriggerType().name()));
    }

    @Override
    public void removeTrigger(Trigger trigger) {
        // Removes by key hash only, whatever name the row holds.
        database.delete(table, "id = ?", new String[]{String.valueOf(trigger.getKeyHash())});
    }

    @Override
    public boolean hasTrigger(Trigger trigger) {
        return !database.query(table, "id = ?", new String[]{String.valueOf(trigger.getKeyHash())}).isEmpty();
    }
}
