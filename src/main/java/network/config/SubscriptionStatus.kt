package network.config

/**
 * Which SIM subscriptions are active.
 */
interface SubscriptionStatus {
    /** True or false for a known subscription state, null when it cannot be read. */
    fun isSubscriptionActive(subId: Int): Boolean?

    val activeSubscriptionIds: List<Int>
}
