package app.sdk.core.domain.repository

import java.net.HttpURLConnection
import java.net.URL

/**
 * Asks the lookup service named by the back config's BackgroundConfig.ipLookupUrl: an HTTP GET
 * whose trimmed body is the address. No URL, a failed request or an empty body give null.
 */
class HttpPublicIpProvider(private val configRepository: ConfigRepository) : PublicIpProvider {

    override fun getPublicIp(): String? {
        val url = configRepository.getConfig()?.extras?.background?.ipLookupUrl
        // A null or empty URL means no request is made at all.
        if (url.isNullOrEmpty()) return null
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Each limit is 10 s; the read limit applies to each read, not to the whole body.
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            try {
                // A non-2xx status gives null without reading the body, and the finally block
                // still disconnects.
                if (connection.responseCode !in 200..299) return null
                // A body of only whitespace trims to empty and gives null.
                connection.inputStream.bufferedReader().use { it.readText() }.trim().ifEmpty { null }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // A malformed URL, a non-HTTP scheme (the cast fails) and I/O errors all end here as
            // null.
            null
        }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
    }
}
