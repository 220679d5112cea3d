package app.sdk.core.domain.repository

import android.content.Context
import android.content.SharedPreferences
import app.config.ConfigConverter
import app.config.model.ConfigData
import app.config.model.ConfigEntry
import app.config.model.ParseResult

/**
 * ConfigRepository kept in SharedPreferences: each config is stored as the text the config mapper
 * (RootConfigMapper) serializes, and read back through its deserialize.
 */
class PreferencesConfigRepository(
    context: Context,
    private val mapper: ConfigConverter<String, ParseResult>
) : ConfigRepository {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Volatile, so a config saved on one thread is seen by readers on other threads without a
     * lock.
     */
    @Volatile
    private var front: ConfigData? = null

    @Volatile
    private var back: ConfigData? = null

    override fun reloadFront() {
        front = read(FRONT)
    }

    override fun reloadBack() {
        back = read(BACK)
    }

    override fun currentFrontConfig(): ConfigData? = front

    override fun currentBackConfig(): ConfigData? = back

    override fun saveResult(name: String, result: ParseResult) {
        // Every result is stored, failures too; read() turns a stored failure back into null.
        // apply() writes in the background while memory updates at once.
        prefs.edit().putString(KEY_CONFIG + name, mapper.serialize(result)).apply()
        // A failed parse clears the in-memory config rather than keeping the previous one.
        val config = (result as? ParseResult.ParseSuccess)?.config
        // Names other than front and back are stored but not kept in memory.
        when (name) {
            FRONT -> front = config
            BACK -> back = config
        }
    }

    override fun saveTimestamp(name: String, time: Long) {
        prefs.edit().putLong(KEY_TIME + name, time).apply()
    }

    override fun configData(): ConfigData? = front

    override fun load(): ConfigData? {
        reloadFront()
        return front
    }

    override fun setSdkEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_SDK_ENABLED, enabled).apply()
    }

    /**
     * Defaults to false, so tasks stay off until setSdkEnabled(true) is called.
     */
    override fun isEnabled(): Boolean = prefs.getBoolean(KEY_SDK_ENABLED, false)

    override fun getConfig(): ConfigData? {
        // Storage is read only while nothing is in memory, so an absent or failed back config is
        // read again on every call.
        if (back == null) {
            reloadBack()
        }
        return back
    }

    override fun latestConfig(): ConfigData? = getConfig()

    override fun taskConfig(name: String): ConfigEntry? =
        getConfig()?.extras?.tasks?.firstOrNull { it.name == name }

    private fun read(name: String): ConfigData? {
        val stored = prefs.getString(KEY_CONFIG + name, null) ?: return null
        // Any result that is not a ParseSuccess reads as null.
        return (mapper.deserialize(stored) as? ParseResult.ParseSuccess)?.config
    }

    companion object {
        /**
         * Changing the file name or the keys leaves the values already stored unread.
         */
        const val PREFS_NAME = "sdk_config_store"
        const val FRONT = "front"
        const val BACK = "back"
        private const val KEY_CONFIG = "config_"
        private const val KEY_TIME = "config_time_"
        private const val KEY_SDK_ENABLED = "sdk_enabled"
    }
}
