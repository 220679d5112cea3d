/*
 * Tells listeners about task changes and saves tasks moved to the ready state. notifyTaskChanged
 * informs the primary and secondary listeners and resets the running flag for backed-off items. It
 * also informs the optional listener when the item's schedule is short-repeating and exactly one
 * stored task has such a schedule. enqueueReadyTask copies the item twice, marks it READY, saves
 * it and reports it stopped.
 */
package e.d.b.e.strategy;

import e.d.b.d.monitor.RunningFlag;
import app.sdk.core.engine.data.ConfigSource;

import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

public final class TaskLifecycleManager {
    public final TaskListener primaryListener;
    public final TaskListener secondaryListener;
    public final TaskListener optionalListener;
    public final ExecutionDecider decider;
    public final ConfigSource taskStore;
    public final RunningFlag runningFlag;

    public TaskLifecycleManager(
            TaskListener primaryListener,
            TaskListener secondaryListener,
            TaskListener optionalListener,
            ExecutionDecider decider,
            ConfigSource taskStore,
            RunningFlag runningFlag) {
        this.primaryListener = primaryListener;
        this.secondaryListener = secondaryListener;
        this.optionalListener = optionalListener;
        this.decider = decider;
        this.taskStore = taskStore;
        this.runningFlag = runningFlag;

        secondaryListener.getClass().getSimpleName();
    }

    public final void notifyTaskChanged(ItemModel item) {
        primaryListener.onTaskStarted(item);
        secondaryListener.onTaskStarted(item);

        // ExecutionDecider skips backed-off items while this flag's running value is true.
        if (item.backoff) {
            runningFlag.reset();
        }

        if (item.schedule.isShortRepeating()) {
            Iterable<ItemModel> storedTasks = taskStore.getTasks();
            int count = 0;

            // An empty collection leaves count at 0; any other iterable is walked.
            if (storedTasks instanceof Collection && ((Collection<?>) storedTasks).isEmpty()) {
                // no items
            } else {
                Iterator<ItemModel> iterator = storedTasks.iterator();
                while (iterator.hasNext()) {
                    // Once the count wraps past the int maximum, ++count < 0 makes Kotlin's
                    // throwCountOverflow raise an error.
                    if (iterator.next().schedule.isShortRepeating()
                            && ++count < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
            }

            // For example, one short-repeating stored task gives a count of 1 and notifies the
            // optional listener if it is present; two such tasks give 2 and nothing is sent.
            if (count == 1) {
                if (optionalListener != null) {
                    optionalListener.onTaskStarted(item);
                }
            }
        }
    }

    public final ItemModel enqueueReadyTask(ItemModel item) {
        ItemModel updated = ItemModel.copy(
                item,
                0L, null, null, null, null, null, null,
                null, null, null, null,
                false, false, false, null, 28671
        );
        updated.state = TaskState.READY;
        // Built from updated after its state is set to READY, passing that state explicitly;
        // readyItem is the copy that is saved and reported.
        ItemModel readyItem = ItemModel.copy(
                updated,
                0L, null, null, null, null, null, null,
                null, null, null, updated.state,
                false, false, false, null, 31743
        );
        // Saved before the listeners are told, so a listener reading the store finds the ready
        // item.
        taskStore.saveTask(readyItem);
        primaryListener.onTaskStopped(readyItem);
        secondaryListener.onTaskStopped(readyItem);
        return readyItem;
    }
}
