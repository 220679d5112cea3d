package app.config.model

/**
 * One task of the config's "tasks" list: its jobs in order, its schedule and the trigger names
 * that start or interrupt it.
 */
data class ConfigEntry(
    val name: String,
    val dataEndpoint: String?,
    val schedule: Schedule,
    val jobs: List<String>,
    val executionTriggers: List<String>,
    val interruptionTriggers: List<String>,
    val isNetworkIntensive: Boolean,
    val rescheduleOnFailFromThisTaskOnwards: String?
)
