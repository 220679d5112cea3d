package lib.measurement.sdk.task.job.result

/** The Wi-Fi network a run used. */
data class WifiResult(val ssid: String?)
