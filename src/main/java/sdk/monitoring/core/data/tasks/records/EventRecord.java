package sdk.monitoring.core.data.tasks.records;

/**
 * One event recorded while a job runs.
 */
public final class EventRecord {
}
