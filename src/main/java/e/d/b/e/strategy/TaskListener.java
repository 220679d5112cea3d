package e.d.b.e.strategy;

/**
 * Callbacks that TaskLifecycleManager uses to report that a task started or stopped.
 */
public interface TaskListener {
    void onTaskStarted(ItemModel item);
    void onTaskCompleted(ItemModel item, int id, boolean completionStatus);
    void onTaskStopped(ItemModel item);
}
