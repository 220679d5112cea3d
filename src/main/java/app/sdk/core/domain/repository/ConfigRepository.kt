package app.sdk.core.domain.repository

import app.config.model.ConfigData
import app.config.model.ConfigEntry
import app.config.model.ParseResult

/**
 * Stores the front ("front") and back ("back") configs and keeps the current ones in memory, and
 * holds the flag saying whether the SDK's tasks may run.
 */
interface ConfigRepository {
    /** Reads the stored front config into memory. */
    fun reloadFront()

    /** Reads the stored back config into memory. */
    fun reloadBack()

    /** The front config in memory, or null. */
    fun currentFrontConfig(): ConfigData?

    /** The back config in memory, or null. */
    fun currentBackConfig(): ConfigData?

    /** Stores result under the strategy's name ("front" or "back") and keeps it in memory. */
    fun saveResult(name: String, result: ParseResult)

    /** Stores the time the named config was last applied. */
    fun saveTimestamp(name: String, time: Long)

    /** The current front config (its hash is sent with the next front request). */
    fun configData(): ConfigData?

    /** Reloads the stored front config and returns it. */
    fun load(): ConfigData?

    fun setSdkEnabled(enabled: Boolean)

    /**
     * Pairs with setSdkEnabled and reads the flag saying whether the SDK's tasks may run.
     */
    fun isEnabled(): Boolean

    /** The current back config, read from storage when none is in memory. */
    fun getConfig(): ConfigData?

    /** The same as getConfig. */
    fun latestConfig(): ConfigData?

    /** The back config's task with this name, or null. */
    fun taskConfig(name: String): ConfigEntry?
}
