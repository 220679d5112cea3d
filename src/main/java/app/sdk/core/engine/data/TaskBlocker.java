package app.sdk.core.engine.data;

/**
 * Says whether a task must not be started now.
 */
public interface TaskBlocker {
    /**
     * The id is the same task id that JobInfo carries.
     */
    boolean isBlocked(long taskId);
}
