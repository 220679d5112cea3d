package app.config.model

/**
 * Groups the API credentials and endpoints together.
 */
data class ClientSecret internal constructor(
    val hmac: String,
    val id: String,
    val secret: String,
    val code: String,
    val sentryUrl: String,
    val api: String,
    val data: String
) {
    /** The config API's base address. */
    val baseUrl: String get() = api
}
