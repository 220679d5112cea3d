/*
 * Refreshes the front config as a Runnable and reacts to the outcome through the three
 * ConfigStrategy.Callback methods. run first checks user consent; without it, only the next config
 * alarm is scheduled. When SdkManager already holds a config, the fetch runs directly on the
 * calling thread. Otherwise the fetch is handed to Reporter.execute and run blocks on the latch.
 * Each callback schedules the next alarm, does its own follow-up on the manager, calls onComplete
 * and then releases the latch.
 */
package app.config.refresh

import android.content.Context
import vendor.collection.core.util.helper.Reporter
import vendor.platform.sdk.config.FrontConfigUpdater
import vendor.platform.sdk.config.SdkFacade
import app.config.model.SdkConfig
import network.config.RequestResult
import e.d.b.e.strategy.ConfigStrategy
import e.d.b.e.strategy.FrontStrategy
import vendor.platform.sdk.di.Features
import java.util.concurrent.CountDownLatch

class ConfigUpdateTask(
    private val context: Context,
    private val manager: SdkManager,
    private val onComplete: () -> Unit
) : Runnable, ConfigStrategy.Callback {

    /**
     * Released by each of the three callbacks. run waits on it only on the path where no config
     * was held yet.
     */
    private val latch = CountDownLatch(1)

    /**
     * Stores the new config on the manager before completeAndRelease, so the alarm and consent
     * steps there use the new refresh period and SDK flags.
     */
    override fun onLoaded(config: SdkConfig) {
        manager.frontConfig = config
        System.currentTimeMillis()
        completeAndRelease()
    }

    /**
     * On failure the manager falls back to the cached config through ensureConfig, which disables
     * the SDK when nothing is cached either.
     */
    override fun onFailed(error: RequestResult?) {
        manager.scheduleConfigAlarm(context)
        manager.ensureConfig(context)
        onComplete()
        synchronized(this) {
            latch.countDown()
        }
    }

    override fun onUnchanged() {
        manager.scheduleConfigAlarm(context)
        // Starts the SDK only when the held config enables the new SDK; a null config counts as
        // not enabled.
        if (manager.frontConfig?.newSdkEnabled == true) {
            SdkFacade.start(context)
        }
        onComplete()
        synchronized(this) {
            latch.countDown()
        }
    }

    /**
     * Creates the updater, and the strategy it needs, only when Features holds none. It then
     * stores them in Features, so later tasks reuse the same instances and the same strategy
     * monitor.
     */
    private fun fetchFrontConfig() {
        val features = Features.getInstance()
        var updater = Features.frontConfigUpdater
        if (updater == null) {
            val repository = features.configRepository()
            val storage = features.appStorage()
            var strategy = Features.frontConfigInitialiser
            if (strategy == null) {
                val parsers = features.parsers()
                val repo = features.configRepository()
                val timer = features.timer()
                strategy = FrontStrategy(parsers, repo, timer)
                Features.frontConfigInitialiser = strategy
            }
            val urlBuilder = features.configUrlBuilder()
            val logger = features.exceptionLogger()
            val requestFactory = features.requestFactory()
            updater = FrontConfigUpdater(
                repository,
                storage,
                strategy,
                urlBuilder,
                logger,
                requestFactory
            )
            Features.frontConfigUpdater = updater
        }
        // This task is set as the strategy callback only around refresh and is cleared after
        // refresh returns; the shared strategy is held meanwhile, so no other caller replaces it.
        synchronized(updater.strategy) {
            updater.strategy.callback = this
            val url = updater.urlBuilder.buildConfigUrl("front")
            updater.refresh(url)
            updater.strategy.callback = null
        }
    }

    override fun run() {
        // Without consent no fetch happens and the latch is never awaited; only the next alarm is
        // set.
        if (!manager.hasUserConsent(context)) {
            manager.scheduleConfigAlarm(context)
            return
        }
        // With a config already held, the fetch runs inline and run returns without waiting on the
        // latch.
        if (manager.frontConfig != null) {
            fetchFrontConfig()
        } else {
            Reporter.execute(
                SdkFacade,
                context,
                "QL0KOBjM19ayDvr/KgaGHES/0GBvSeslKhm0eQM1w4k2KWobYyV4DEzE/3xtdrBpb47YrvOLNuaysfmHC8DrQM6NCQbDvpe55IpcBoHP0i0rgv1aoZ1IpIbK6KkuSjyYONgDjyAFQanlrPxXdl87J6a7YwvoYS/C2K21bVg+EUS25W9Vk5ylhE250zsUll7dqfAzmix56HQAvfs5n6+Xkguj35DkvMf9Lk5PHQzocNVR8dp8g2o4LYYKxTYJjnu/hGLLXzQzaiSEzXXxlDCXMU3oNEeAXLbhECJRpvE2LWd9iK3CNmlB7r8Yb/YcQN8bDEQTGFKr9me85cKO1jSdb3EixI9dDCmufPXDzQYv14pRv5GCm6TSKqMYlW4jAbENqLEEVZj5SDfqj3TA0PPxlyRmjj4KRlaBgDkNkoMTo31Za7GBrPrqdf3f/oK4Ll+LMaT3Iscd8iRE1fzjHQsykkMKI/3PdaUftUbDo5NyaPs/fRbkets1ToKsty7EcUHEzhutFwzPYKtXLqVbO4qCoiw7MmsuPOlh5YfZCKzxE7XtQX7bZ2tir7EV9n6FVr2ifimNZoweUvem4Llzzv03q1+VJQkMRui/udZqRQ67dU4zZhBIcPA0wG721VKObbTl4/HJ6xtXvxUvlN2Y/z3tbw=="
            ) { fetchFrontConfig() }
            // Blocks until one of the config callbacks releases the latch; the monitor is not
            // held meanwhile, so a callback on another thread can release it
            try {
                latch.await()
            } catch (e: InterruptedException) {
                Reporter.logError("ConfigUpdaterTask", e)
            }
        }
    }

    /**
     * Shared finish of the loaded path: schedules the next alarm from the new config, applies
     * consent, notifies the owner, and releases the latch under this task's monitor.
     */
    private fun completeAndRelease() {
        manager.scheduleConfigAlarm(context)
        manager.applyConsent(context)
        onComplete()
        synchronized(this) {
            latch.countDown()
        }
    }
}
