package sdk.monitoring.core.domain.database.entity;

/**
 * A stored task row (running or scheduled); TaskEntity is the concrete row.
 */
public abstract class TaskInfo {
}
