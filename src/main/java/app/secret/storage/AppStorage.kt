package app.secret.storage

import app.config.model.ClientSecret

/**
 * The SDK's secure storage: the client secret in use, and a small key-value store (the raw stored
 * secret lives under "sdk_secret").
 */
interface AppStorage {
    /**
     * Null until a client secret has been set.
     */
    var clientSecret: ClientSecret?
    val preferences: Store

    interface Store {
        /**
         * Returns default when nothing is stored under key.
         */
        operator fun get(key: String, default: String?): String?
        fun store(key: String, value: String)
    }
}
