package app.config.model

/**
 * Groups the API credentials and endpoints together.
 */
data class ApiSecret internal constructor(
    val hmac: String?,
    val id: String?,
    val secret: String?,
    val code: String?,
    val sentryUrl: String?,
    val apiEndpoint: String?,
    val dataEndpoint: String?
)
