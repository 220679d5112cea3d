/*
 * Builds a TelephonyInfo for whichever subscription is currently active. It pairs that
 * subscription's TelephonyManager with a matching TelephonyListener and passes in the same shared
 * settings, version checks, subscription status and logger. selectTelephonyInfo gets the managers
 * from SubscriptionTelephonyMap and picks one. When none is active it uses the default manager and
 * the first listener. Every call creates a new TelephonyInfo.
 */
package app.telephony

import android.telephony.TelephonyManager
import app.device.AndroidVersion
import app.logging.ExceptionLogger
import app.data.settings.NetworkSettings
import network.config.SubscriptionStatus

class NetworkInfoFactory(private val capabilities: AndroidVersion,
                         private val settings: NetworkSettings,
                         private val subscriptionMap: SubscriptionTelephonyMap,
                         private val subscriptionStatus: SubscriptionStatus,
                         private val telephonyListeners: List<TelephonyListener>,
                         private val exceptionLogger: ExceptionLogger
) {

    /** Selects the most appropriate telephony info to report. */
    fun selectTelephonyInfo(): TelephonyInfo {
        // Takes the first entry whose ID is reported active, in the map's iteration order, which
        // for the HashMap built by SubscriptionTelephonyMap is not sorted by ID. Only an exact
        // true counts, and an empty map gives null.
        val activeManager = subscriptionMap.getSubscriptionManagers().entries.firstOrNull { subscriptionStatus.isSubscriptionActive(it.key) == true }
        return if (activeManager != null) {

            val telephonyManager = activeManager.value

            // Prefers the listener whose manager matches this network, otherwise the first
            // listener. telephonyListeners must not be empty, or first() throws NoSuchElementException.
            val telephonyListener = telephonyListeners.firstOrNull { telephonyManager != null && subscriptionMap.isSameNetwork(it.telephonyManager, telephonyManager) }
                    ?: telephonyListeners.first()

            createTelephonyInfo(
                    telephonyManager = telephonyManager,
                    telephonyListener = telephonyListener
            )
        } else {
            getDefaultTelephonyInfo()
        }
    }

    /**
     * The default manager may be null, in which case TelephonyInfo answers with its fallbacks,
     * such as NETWORK_TYPE_UNKNOWN. An empty listener list makes first() throw here too.
     */
    private fun getDefaultTelephonyInfo(): TelephonyInfo {
        return createTelephonyInfo(
                telephonyManager = subscriptionMap.getDefaultManager(),
                telephonyListener = telephonyListeners.first()
        )
    }

    private fun createTelephonyInfo(telephonyManager: TelephonyManager?, telephonyListener: TelephonyListener): TelephonyInfo {
        return TelephonyInfo(
                androidVersion = capabilities,
                telephonyManager = telephonyManager,
                networkSettings = settings,
                subscriptionStatus = subscriptionStatus,
                exceptionLogger = exceptionLogger,
                telephonyListener = telephonyListener
        )
    }
}
