package app.sdk.core.engine.job;

/**
 * One running or queued job, tagged with the id of its task.
 */
public final class JobInfo {
    /**
     * JobInfo has no equals override, so two instances with the same task id stay distinct in
     * lists.
     */
    private final long taskId;

    public JobInfo(long taskId) {
        this.taskId = taskId;
    }

    public long getTaskId() {
        return taskId;
    }
}
