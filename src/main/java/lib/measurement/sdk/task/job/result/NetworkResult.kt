package lib.measurement.sdk.task.job.result

/** A download speed in kilobits per second. */
data class NetworkResult(val value: Long?)
