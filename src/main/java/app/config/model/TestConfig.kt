package app.config.model

/**
 * The "test_config" object inside the "speedtest" section: how a server is chosen and which
 * servers measure download, upload and latency.
 */
data class TestConfig(
    val serverSelectionLatencyThreshold: Int,
    val latencyThreshold2g: Int,
    val latencyThreshold2gp: Int,
    val latencyThreshold3g: Int,
    val latencyThreshold3gp: Int,
    val latencyThreshold4g: Int,
    val serverSelectionMethod: String,
    val waitForDnsResolution: Boolean,
    val downloadServers: List<Server>?,
    val uploadServers: List<Server>?,
    val latencyServers: List<Server>?
)
