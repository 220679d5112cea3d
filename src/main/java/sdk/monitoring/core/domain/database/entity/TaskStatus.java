package sdk.monitoring.core.domain.database.entity;

/**
 * A stored task status row; JobResultEntity is the concrete row.
 */
public abstract class TaskStatus {
}
