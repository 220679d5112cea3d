/*
 * Holds the trigger set that TriggerManager reads, adds to and removes from.
 */
package app.config.callback;

import java.util.List;

public interface TriggerStore {
    List<Trigger> getTriggers();
    void addTrigger(Trigger trigger);
    void removeTrigger(Trigger trigger);
    boolean hasTrigger(Trigger trigger);
}
