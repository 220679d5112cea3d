/*
 * Manages the "front" configuration, which is preferred. applyConfig parses the JSON, reloads the
 * stored front config if none is held, and compares hashes. It saves the parsed result as it is
 * when the hash differs or force is set. It then reports the contained SDK config through
 * onLoaded, or reports onFailed when that config is missing. An equal hash without force gives
 * onUnchanged, and a parse failure gives onFailed with the parser's message. updateConfig only
 * reloads from the store and ignores notifyView.
 */
package e.d.b.e.strategy

import sdk.monitoring.core.domain.mapping.Transformer
import app.config.model.ConfigData
import app.config.model.ParseResult
import app.config.model.ParseResult.ParseFailure
import app.config.model.ParseResult.ParseSuccess
import network.config.RequestResult
import app.sdk.core.domain.repository.ConfigRepository
import app.sdk.core.engine.data.ConfigTimer

class FrontStrategy(
    private val parser: Transformer<String, ParseResult>,
    private val store: ConfigRepository,
    timer: ConfigTimer
) : ConfigStrategy(store, timer) {
    private val name = "front"
    override fun getName() = name

    override val isPreferred = true
    override var callback: Callback? = null
    override fun updateConfig(notifyView: Boolean) {
        if (!hasConfig()) {
            store.reloadFront()
        }
    }

    override fun hasConfig() = store.currentFrontConfig() != null

    override fun applyConfig(json: String, force: Boolean, notifyView: Boolean) {
        when (val parsed = parser.transform(json)) {
            is ParseSuccess -> {
                if (!hasConfig()) {
                    store.reloadFront()
                }
                val localConfig = store.currentFrontConfig()
                val config: ConfigData = parsed.config

                if (config.configHash != localConfig?.configHash || force) {
                    // Unlike the back strategy, nothing is merged here: the stored extras are
                    // replaced by the new ones.
                    store.saveResult(name, parsed)
                    val value = config.extras.sdkConfig
                    if (value != null) {
                        callback?.onLoaded(value)
                    } else {
                        callback?.onFailed(RequestResult.UnknownError(message = "Config is null"))
                    }
                } else {
                    callback?.onUnchanged()
                }
            }
            is ParseFailure -> {
                // With no callback set, a parse failure is dropped silently.
                callback?.let {
                    it.onFailed(RequestResult.UnknownError(message = parsed.message))
                }
            }
        }
    }
}
