package app.sdk.core.domain.db.entities;

import sdk.monitoring.core.domain.database.entity.TaskStatus;

/**
 * One stored job result (JSON in data), kept until SEND_RESULTS uploads it.
 */
public final class JobResultEntity extends TaskStatus {
    public final long id;
    public final long taskId;
    public final String taskName;
    public final String jobType;
    public final long timeInMillis;
    public final String data;

    /**
     * The fields declared here are final, so a changed result needs a new object.
     */
    public JobResultEntity(long id, long taskId, String taskName, String jobType, long timeInMillis, String data) {
        this.id = id;
        this.taskId = taskId;
        this.taskName = taskName;
        this.jobType = jobType;
        this.timeInMillis = timeInMillis;
        this.data = data;
    }
}
