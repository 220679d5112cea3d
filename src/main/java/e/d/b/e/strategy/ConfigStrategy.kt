/*
 * Defines the contract shared by configuration sources: each has a name, reports results through
 * Callback, and can be preferred, which is false unless overridden.
 */
package e.d.b.e.strategy

import app.config.model.SdkConfig
import network.config.RequestResult
import app.sdk.core.domain.repository.ConfigRepository
import app.sdk.core.engine.data.ConfigTimer

abstract class ConfigStrategy(
    private val store: ConfigRepository,
    private val timer: ConfigTimer
) {
    open val isPreferred = false

    abstract var callback: Callback?
    abstract fun updateConfig(notifyView: Boolean = true)
    abstract fun hasConfig(): Boolean
    abstract fun applyConfig(json: String, force: Boolean, notifyView: Boolean)
    abstract fun getName(): String
    interface Callback {
        fun onLoaded(config: SdkConfig)
        fun onUnchanged()
        fun onFailed(error: RequestResult?)
    }

}
