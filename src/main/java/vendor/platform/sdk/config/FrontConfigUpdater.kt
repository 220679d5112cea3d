package vendor.platform.sdk.config

import app.logging.ExceptionLogger
import app.sdk.core.domain.repository.ConfigRepository
import app.secret.storage.AppStorage
import e.d.b.e.strategy.ConfigStrategy
import network.config.ConfigClient
import network.config.ConfigUrlBuilder
import network.config.HmacSigner
import network.config.RequestResult
import sdk.monitoring.core.domain.config.ClientFactory

/**
 * Requests the front config and hands the answer to its strategy. Synchronous: before refresh
 * returns, the strategy's callback has been told onLoaded, onUnchanged or onFailed.
 */
class FrontConfigUpdater(
    private val repository: ConfigRepository,
    private val storage: AppStorage,
    val strategy: ConfigStrategy,
    val urlBuilder: ConfigUrlBuilder,
    private val logger: ExceptionLogger,
    private val requestFactory: ClientFactory
) {

    /**
     * An empty url means there is no client secret to build one from: the update fails at once.
     */
    fun refresh(url: String) {
        // Failing here still calls the callback, so a caller waiting on it is released.
        if (url.isEmpty()) {
            strategy.callback?.onFailed(RequestResult.UnknownError(message = "No config url"))
            return
        }
        // The request carries the client id and the url signed with the client secret's hmac key.
        val body = mutableMapOf<String, String?>()
        // Without a stored secret the body goes out empty, with neither client_id nor signature.
        storage.clientSecret?.let {
            body["client_id"] = it.id
            body["signature"] = HmacSigner(logger).hmacHex(it.hmac, url.toByteArray(Charsets.UTF_8))
        }
        val client = requestFactory.createConfigClient()
        client.setListener(object : ConfigClient.ConfigListener {
            override fun onResult(result: RequestResult) {
                if (result is RequestResult.Success) {
                    // Only a Success body is decoded as UTF-8 and applied; every other result goes
                    // to onFailed unchanged.
                    strategy.applyConfig(String(result.data, Charsets.UTF_8), false, true)
                } else {
                    strategy.callback?.onFailed(result)
                }
            }

            override fun onProgress(current: Int, totalSize: Int) {
            }
        })
        // This returns only after onResult has run, which is what makes refresh synchronous.
        client.loadConfig(url, body, TIMEOUT_MS)
        // Cleared after the request so the client holds no reference to this strategy between
        // updates.
        client.setListener(null)
    }

    companion object {
        /**
         * In milliseconds: 15_000 gives each config request 15 seconds.
         */
        const val TIMEOUT_MS = 15_000
    }
}
