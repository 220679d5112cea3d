package vendor.platform.sdk.config

import android.content.Context
import app.secret.SecretManager
import app.secret.crypto.AesCrypto
import app.secret.crypto.SecretCodec
import java.security.GeneralSecurityException
import vendor.platform.sdk.data.service.task.DisableSdkTask
import vendor.platform.sdk.di.Features

/**
 * The task SDK's entry point for the app. initialise gives SecretManager the stored client secret
 * ("sdk_secret", in its '&'-separated form), else the encrypted key literal, whose plain form the
 * AesCrypto stand-in refuses: the SDK then goes on without a secret. The SDK counts as
 * initialised once it has been started.
 */
object SdkFacade {
    @Volatile
    private var started = false

    @Volatile
    private var enabled = false

    @JvmStatic
    fun initialise(context: Context, key: String, flag: Boolean) {
        // Builds the dependency hub, so the first config request finds it ready.
        val features = Features.getInstance()
        val storage = features.appStorage()
        try {
            // The stored secret wins, and the key argument is used only while none is stored.
            SecretManager(AesCrypto(), SecretCodec(features.exceptionLogger()), storage)
                .updateSecret(storage.preferences["sdk_secret", null] ?: key)
        } catch (e: GeneralSecurityException) {
            // Only a GeneralSecurityException is caught; it is logged, and initialise returns
            // without a secret.
            features.exceptionLogger().log(e)
        }
    }

    @JvmStatic
    fun isInitialised(): Boolean = started

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    /**
     * Starts the SDK: the back config (stored, else the bundled one) is loaded and its tasks are
     * handed to the scheduler, which then evaluates every stored task again.
     */
    @JvmStatic
    fun start(context: Context) {
        // Set before the config loads, so isInitialised is already true while its tasks are
        // scheduled.
        started = true
        Features.getInstance().configFetcher().updateConfig(true)
        Features.getInstance().scheduler().evaluateAll()
    }

    @JvmStatic
    fun enable(context: Context) {
        // Set before start, so whatever start reaches already sees the SDK as enabled.
        enabled = true
        start(context)
    }

    @JvmStatic
    fun disable(context: Context) {
        enabled = false
        // Later evaluations do nothing (ExecutionDecider reads this flag).
        Features.getInstance().configRepository().setSdkEnabled(false)
        // This goes through stop, so after disable both isEnabled and isInitialised are false.
        DisableSdkTask.execute(context)
    }

    /** Stops the SDK: the wake-ups are cancelled and the triggers removed (their receivers unregistered). */
    @JvmStatic
    fun stop(context: Context) {
        // The enabled flag is left as it is: stopping alone does not disable the SDK.
        started = false
        // With no items shown, the scheduler stops every task.
        Features.getInstance().configView().showEmpty()
    }
}
