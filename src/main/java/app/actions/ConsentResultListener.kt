package app.actions

import kotlin.jvm.internal.Lambda
import lib.measurement.sdk.common.Features
import lib.measurement.sdk.config.ConfigUpdater
import e.d.b.e.strategy.FrontStrategy

/**
 * Zero-argument function object. Each call runs one config update, with target registered as the
 * fatal-exception callback for that update.
 */
class ConsentResultListener(private val target: ConsentContext) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        val features = Features.instance
        val fatalExceptionCallback = target

        // The updater and its initialiser are built once and cached on Features, so later calls
        // reuse the same instances.
        if (Features._frontConfigUpdater == null) {
            val configRepository = features.configRepository()
            val configManager = features.configManager()

            if (Features._frontConfigInitialiser == null) {
                val configLoader = features.configConverter()
                val initialiserRepository = features.configRepository()
                val configStorage = features.configStorage()

                Features._frontConfigInitialiser =
                    FrontStrategy(configLoader, initialiserRepository, configStorage)
            }
            val frontConfigInitialiser = Features._frontConfigInitialiser!!

            Features._frontConfigUpdater = ConfigUpdater(
                configRepository,
                configManager,
                frontConfigInitialiser,
                features.configApiClient(),
                features.sdkSettings(),
                features.configUrlBuilder()
            )
        }
        val frontConfigUpdater: ConfigUpdater = Features._frontConfigUpdater!!

        frontConfigUpdater.callbackHolder.setCallback(fatalExceptionCallback)
        frontConfigUpdater.update()
        // Cleared once update() returns, so the holder keeps target only for the duration of the
        // call.
        frontConfigUpdater.callbackHolder.setCallback(null)
    }

}
