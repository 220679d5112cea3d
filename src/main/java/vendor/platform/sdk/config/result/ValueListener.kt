package vendor.platform.sdk.config.result

/**
 * Receives a task's values: a final value, throttled progress updates, and looked-up values.
 */
interface ValueListener<T> {
    /**
     * Only onValue takes nulls; updates and lookups always carry non-null keys and values.
     */
    fun onValue(taskCase: String?, taskKey: String?, value: T?)
    fun onUpdate(taskCase: String, taskKey: String, update: T)
    fun onLookup(subKey: String, value: T)
}
