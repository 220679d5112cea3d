package network.config

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager

/**
 * SubscriptionStatus read from SubscriptionManager (API 22+). Without the phone-state permission,
 * or below API 22, the state is unknown: null, and no active ids.
 */
class SubscriptionManagerStatus(private val context: Context) : SubscriptionStatus {

    override fun isSubscriptionActive(subId: Int): Boolean? =
        activeSubscriptions()?.any { it.subscriptionId == subId }

    override val activeSubscriptionIds: List<Int>
        get() = activeSubscriptions()?.map { it.subscriptionId } ?: emptyList()

    private fun activeSubscriptions(): List<SubscriptionInfo>? {
        // SubscriptionManager exists from API 22 (LOLLIPOP_MR1) on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return null
        val manager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
            ?: return null
        return try {
            // A null list from the manager means no active SIM and becomes empty, not unknown.
            manager.activeSubscriptionInfoList ?: emptyList()
        } catch (e: SecurityException) {
            null
        }
    }
}
