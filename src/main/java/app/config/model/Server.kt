package app.config.model

/**
 * A speed-test server named by the config: its endpoint address, display name and id.
 */
data class Server(
    val endpoint: String,
    val name: String,
    val id: Int
)
