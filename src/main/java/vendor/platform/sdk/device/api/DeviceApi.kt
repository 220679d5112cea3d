package vendor.platform.sdk.device.api

/**
 * Process-wide entry to the SDK's device side; getInstance creates it on first use.
 */
class DeviceApi private constructor() {
    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still build a single
         * instance.
         */
        private val INSTANCE by lazy { DeviceApi() }

        @JvmStatic
        fun getInstance(): DeviceApi = INSTANCE
    }
}
