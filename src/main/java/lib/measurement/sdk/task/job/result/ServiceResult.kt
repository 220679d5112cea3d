package lib.measurement.sdk.task.job.result

/** An upload speed in kilobits per second. */
data class ServiceResult(val value: Long?)
