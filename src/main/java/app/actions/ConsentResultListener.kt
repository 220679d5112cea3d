/*
 * Runs as a no-argument callback that builds the shared front config updater on first use and then
 * refreshes the "front" config with the given consent context as the strategy's callback. Each
 * piece is created only when its static slot in Features is null, so later invocations reuse the
 * same initialiser and updater.
 */
package app.actions

import kotlin.jvm.internal.Lambda
import vendor.platform.sdk.di.Features
import vendor.platform.sdk.config.FrontConfigUpdater
import e.d.b.e.strategy.FrontStrategy

class ConsentResultListener(private val target: ConsentContext) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        val features = Features.getInstance()

        // The initialiser is needed only as a constructor argument of the updater, so it is
        // checked and created inside this branch; an existing updater skips both.
        if (Features.frontConfigUpdater == null) {
            val configRepository = features.configRepository()
            val appStorage = features.appStorage()

            if (Features.frontConfigInitialiser == null) {
                val parser = features.parsers()
                val initialiserRepository = features.configRepository()
                val timer = features.timer()

                Features.frontConfigInitialiser =
                    FrontStrategy(parser, initialiserRepository, timer)
            }
            val frontConfigInitialiser = Features.frontConfigInitialiser!!

            Features.frontConfigUpdater = FrontConfigUpdater(
                configRepository,
                appStorage,
                frontConfigInitialiser,
                features.configUrlBuilder(),
                features.exceptionLogger(),
                features.requestFactory()
            )
        }
        val frontConfigUpdater: FrontConfigUpdater = Features.frontConfigUpdater!!

        // The shared strategy is held for the call, so a concurrent refresh cannot replace target.
        synchronized(frontConfigUpdater.strategy) {
            frontConfigUpdater.strategy.callback = target
            // The URL comes from the updater's own URL builder, with "front" as the config name.
            frontConfigUpdater.refresh(frontConfigUpdater.urlBuilder.buildConfigUrl("front"))
            // Cleared once refresh() returns, so the holder keeps target only for the duration of the
            // call.
            frontConfigUpdater.strategy.callback = null
        }
    }

}
