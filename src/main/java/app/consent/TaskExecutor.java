package app.consent;

/**
 * Marker for something that runs use cases.
 */
public interface TaskExecutor {
}
