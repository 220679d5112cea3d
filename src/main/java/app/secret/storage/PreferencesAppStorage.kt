package app.secret.storage

import android.content.Context
import app.config.model.ClientSecret

/**
 * AppStorage that keeps the client secret in memory and the key-value store in SharedPreferences.
 */
class PreferencesAppStorage(context: Context) : AppStorage {

    /**
     * Volatile makes a secret set on one thread visible to readers on others. The secret is not
     * persisted, so it is gone when the process ends.
     */
    @Volatile
    override var clientSecret: ClientSecret? = null

    override val preferences: AppStorage.Store = object : AppStorage.Store {
        // The application context is used so that the store does not hold onto a shorter-lived
        // component.
        private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        override fun get(key: String, default: String?): String? = prefs.getString(key, default)

        override fun store(key: String, value: String) {
            // apply writes to disk in the background, but a get right after it already sees the
            // new value.
            prefs.edit().putString(key, value).apply()
        }
    }

    companion object {
        const val PREFS_NAME = "sdk_app_storage"
    }
}
