package lib.measurement.sdk.task.job.result

/** A latency in milliseconds; null when no ping came back. */
data class PingResult(val latency: Long?)
