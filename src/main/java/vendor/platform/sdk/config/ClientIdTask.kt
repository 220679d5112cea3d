package vendor.platform.sdk.config

import vendor.platform.sdk.di.Features

/**
 * Keeps the data-collection SDK's client identifier in the SDK's storage; a null id is not stored.
 */
class ClientIdTask(private val clientIdentifier: String?) : Runnable {
    override fun run() {
        // A null id leaves any id stored earlier in place rather than clearing it.
        if (clientIdentifier != null) {
            Features.getInstance().appStorage().preferences.store(KEY_CLIENT_ID, clientIdentifier)
        }
    }

    companion object {
        /**
         * Readers of the stored id must use this same preference key.
         */
        const val KEY_CLIENT_ID = "client_id"
    }
}
