package vendor.platform.sdk.config

import android.content.Context
import vendor.platform.sdk.data.service.task.DisableSdkTask
import vendor.platform.sdk.di.Features

/**
 * The task SDK's entry point for the app. initialise receives an encrypted key literal, which is
 * kept opaque: it is neither stored, decoded nor passed on. The SDK counts as initialised once it
 * has been started.
 */
object SdkFacade {
    @Volatile
    private var started = false

    @Volatile
    private var enabled = false

    @JvmStatic
    fun initialise(context: Context, key: String, flag: Boolean) {
        // Builds the dependency hub, so the first config request finds it ready.
        Features.getInstance()
    }

    @JvmStatic
    fun isInitialised(): Boolean = started

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    /**
     * Starts the SDK: the back config (stored, else the bundled one) is loaded and its tasks are
     * handed to the scheduler.
     */
    @JvmStatic
    fun start(context: Context) {
        started = true
        Features.getInstance().configFetcher().updateConfig(true)
    }

    @JvmStatic
    fun enable(context: Context) {
        enabled = true
        start(context)
    }

    @JvmStatic
    fun disable(context: Context) {
        enabled = false
        DisableSdkTask.execute(context)
    }

    /** Stops the SDK: the scheduled tasks are cleared. */
    @JvmStatic
    fun stop(context: Context) {
        started = false
        Features.getInstance().configView().showEmpty()
    }
}
