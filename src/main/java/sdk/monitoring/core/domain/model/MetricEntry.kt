package sdk.monitoring.core.domain.model

/**
 * One labelled value of a state snapshot.
 */
data class MetricEntry(
    @JvmField val id: Long,
    @JvmField val label: String,
    @JvmField val value: Comparable<*>?,
    @JvmField val timestamp: Long,
    @JvmField val count: Int
) {
    /**
     * Example: mask 5 (1 + 4) keeps the entry's id and value and takes label, timestamp and count
     * from the arguments. When bit 4 is clear, a non-Comparable value throws ClassCastException.
     */
    companion object {
        /**
         * copy() with a mask: each set bit (1 = id, 2 = label, 4 = value, 8 = timestamp,
         * 16 = count) keeps that field of [entry] instead of the value given.
         */
        @JvmStatic
        fun copyWithDefaults(entry: MetricEntry, id: Long, label: String, value: Any?, timestamp: Long, count: Int, mask: Int): MetricEntry =
            entry.copy(
                id = if ((mask and 1) != 0) entry.id else id,
                label = if ((mask and 2) != 0) entry.label else label,
                value = if ((mask and 4) != 0) entry.value else value as Comparable<*>?,
                timestamp = if ((mask and 8) != 0) entry.timestamp else timestamp,
                count = if ((mask and 16) != 0) entry.count else count
            )
    }
}
