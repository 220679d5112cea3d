package app.task.types

/** What a speed test has measured so far: server, Wi-Fi, ping (ms), download and upload (kbps). */
class TransferTypes {
    /**
     * Every field starts empty (null, false or 0), so a fresh instance stands for a test that has
     * measured nothing.
     */
    var serverName: String? = null
    var selectedServerName: String? = null
    var serverIp: String? = null
    var serverHost: String? = null
    var serverLatitude: Double? = null
    var serverLongitude: Double? = null
    var wifiSsid: String? = null
    /**
     * The has flags record whether a result arrived, apart from the values themselves.
     */
    var hasNetworkResult: Boolean = false
    var hasServiceResult: Boolean = false
    var hasPingResult: Boolean = false
    /** Download speed, kbps. */
    var networkValue: Long? = null
    /** Upload speed, kbps. */
    var serviceValue: Long? = null
    /** Latency, ms. */
    var pingLatency: Int = 0
}
