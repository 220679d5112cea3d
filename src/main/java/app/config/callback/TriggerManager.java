/*
 * Keeps triggers in a store, registers them with the receiver manager and gives each tracker a
 * listener, all while holding the store's monitor. initTriggers and refreshTriggers set up
 * triggers already in the store, and addTriggers with fromAPI true also saves new ones.
 * removeTriggers drops a trigger only when the task store reports a use count of 1, unless forced.
 */
package app.config.callback;

import app.sdk.core.engine.data.ConfigSource;
import app.receivers.ReceiverManager;

import java.util.ArrayList;
import java.util.List;

public final class TriggerManager {
    public final TriggerStore triggerStore;
    public final ListenerHolder taskTracker;
    public final ReceiverManager receiverManager;
    public final ConfigSource taskStore;

    public TriggerManager(
            TriggerStore triggerStore,
            ListenerHolder taskTracker,
            ReceiverManager receiverManager,
            ConfigSource taskStore) {
        this.triggerStore = triggerStore;
        this.taskTracker = taskTracker;
        this.receiverManager = receiverManager;
        this.taskStore = taskStore;
    }

    public final void initTriggers() {
        synchronized (triggerStore) {
            // A new ArrayList, so addTriggers walks a list of its own rather than the one
            // getTriggers returned.
            List<Trigger> allTriggers = new ArrayList<>();
            allTriggers.addAll(triggerStore.getTriggers());
            // With fromAPI false nothing is added to the store; only receivers and listeners are
            // set up.
            addTriggers(allTriggers, false);
        }
    }

    public final void refreshTriggers() {
        synchronized (triggerStore) {
            addTriggers(triggerStore.getTriggers(), false);
        }
    }

    public final void removeAllTriggers() {
        synchronized (triggerStore) {
            // Forced, so use counts are ignored and every stored trigger is removed.
            removeTriggers(triggerStore.getTriggers(), true);
        }
    }

    public final void removeTriggers(List<? extends Trigger> triggers, boolean forceDelete) {
        synchronized (triggerStore) {
            for (Trigger trigger : triggers) {
                // With a count of 2, for example, the trigger stays unless forceDelete is true.
                int used = taskStore.getTriggerUseCount(trigger);

                // remove when the use count is 1, or always when forced
                if (used == 1 || forceDelete) {
                    trigger.getClass().getSimpleName();
                    triggerStore.removeTrigger(trigger);
                    receiverManager.unregister(trigger);
                    // Clearing the listener lets a later addTriggers attach taskTracker's listener
                    // again.
                    trigger.stateTracker.setListener(null);
                }
            }
        }
    }

    public final void addTriggers(List<? extends Trigger> triggers, boolean fromAPI) {
        synchronized (triggerStore) {
            for (Trigger trigger : triggers) {

                // store only when requested and not stored yet
                if (fromAPI && !triggerStore.hasTrigger(trigger)) {
                    triggerStore.addTrigger(trigger);
                }

                // Registered on every call, whether or not the trigger was stored here.
                receiverManager.register(trigger);

                // An existing listener is kept, so only trackers without one receive taskTracker's
                // listener.
                if (trigger.stateTracker.getListener() == null) {
                    trigger.stateTracker.setListener(taskTracker.listener);
                }
            }
        }
    }
}
