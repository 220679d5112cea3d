package app.config.model

/**
 * A task's schedule as the config states it. scheduleType is the name of a schedule type
 * (ROLLING_WINDOW unless the config says otherwise).
 */
data class Schedule(
    val initialDelayInMs: Long,
    val repeatPeriodInMs: Long,
    val repeatCount: Int,
    val backoffEnabled: Boolean,
    val manualExecution: Boolean,
    val consentRequired: Boolean,
    val scheduleType: String,
    val spacingDelayInMs: Long
)
