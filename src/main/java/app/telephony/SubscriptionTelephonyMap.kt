/*
 * Maps subscription IDs to TelephonyManagers, building the map on the first request and caching
 * it, and compares two managers to judge whether they describe the same network.
 * NetworkInfoFactory reads the map to find an active subscription and uses isSameNetwork to match
 * a listener to it.
 */
package app.telephony

import android.annotation.SuppressLint
import android.telephony.TelephonyManager
import app.device.AndroidVersion
import app.data.settings.NetworkSettings
import network.config.SubscriptionStatus

/** Gets a map of all telephony managers associated with a subscription. */
class SubscriptionTelephonyMap(private val defaultManager: TelephonyManager?,
                               private val subscriptionStatus: SubscriptionStatus,
                               private val settings: NetworkSettings,
                               private val apiLevelChecker: AndroidVersion,
                               private val defaultSubscriptionId: Int) {

    /**
     * Null until getSubscriptionManagers first runs and never cleared afterwards, so later
     * subscription changes are not picked up.
     */
    private var cachedMap: Map<Int, TelephonyManager>? = null

    @SuppressLint("NewApi", "MissingPermission")
    fun isSameNetwork(networkTelephonyManager: TelephonyManager, deviceTelephonyManager: TelephonyManager): Boolean {
        if (networkTelephonyManager.simCountryIso != deviceTelephonyManager.simCountryIso) {
            return false
        }
        if (networkTelephonyManager.simOperator != deviceTelephonyManager.simOperator) {
            return false
        }
        if (networkTelephonyManager.simOperatorName != deviceTelephonyManager.simOperatorName) {
            return false
        }
        if (networkTelephonyManager.dataActivity != deviceTelephonyManager.dataActivity) {
            return false
        }
        if (networkTelephonyManager.simState != deviceTelephonyManager.simState) {
            return false
        }
        if (networkTelephonyManager.dataState != deviceTelephonyManager.dataState) {
            return false
        }
        if (networkTelephonyManager.networkCountryIso != deviceTelephonyManager.networkCountryIso) {
            return false
        }
        if (networkTelephonyManager.networkOperator != deviceTelephonyManager.networkOperator) {
            return false
        }
        if (networkTelephonyManager.networkType != deviceTelephonyManager.networkType) {
            return false
        }

        // Data and voice network types are compared only on API 24 or later and only when the
        // multi-SIM setting is exactly true.
        if (apiLevelChecker.isAtLeastApi24 && (settings.isMultiSimEnabled == true)) {
            if (networkTelephonyManager.dataNetworkType != deviceTelephonyManager.dataNetworkType) {
                return false
            }
            if (networkTelephonyManager.voiceNetworkType != deviceTelephonyManager.voiceNetworkType) {
                return false
            }
        }
        return true
    }

    fun getDefaultManager(): TelephonyManager? {
        return defaultManager
    }

    fun getSubscriptionManagers(): Map<Int, TelephonyManager> {
        if (cachedMap == null) {
            val subMap = HashMap<Int, TelephonyManager>()
            // Any setting other than false reaches the per-subscription branch.
            if (defaultManager == null) {
                // No telephony available: an empty map is cached.
            } else if (settings.isMultiSimEnabled == false) {
                // Only the default manager is mapped, under the default subscription ID.
                subMap[defaultSubscriptionId] = defaultManager
            } else {
                "Subscription IDs found: ${subscriptionStatus.activeSubscriptionIds}".log()
                for (subId in subscriptionStatus.activeSubscriptionIds) {
                    // Below API 24 every ID yields null and is skipped, so the fallback below
                    // fills the map. Example: active IDs 1 and 2 give keys 1 and 2 on API 24, but
                    // only the default ID on API 23.
                    val telephonyManager = if (apiLevelChecker.isAtLeastApi24)
                        defaultManager.createForSubscriptionId(subId)
                    else
                        null
                    telephonyManager?.run { subMap[subId] = this }
                }
                if (subMap.isEmpty()) {
                    subMap[defaultSubscriptionId] = defaultManager
                }

            }
            // Cached even when empty, so a null default manager leaves every later call with an
            // empty map.
            cachedMap = subMap
        }

        return cachedMap as Map<Int, TelephonyManager>
    }

}
