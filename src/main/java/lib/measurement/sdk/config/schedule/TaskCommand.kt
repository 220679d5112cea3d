package lib.measurement.sdk.config.schedule

/** What a task-service intent asks for a task: EXECUTE runs its jobs now. */
enum class TaskCommand {
    /**
     * The only command an intent can carry.
     */
    EXECUTE
}
