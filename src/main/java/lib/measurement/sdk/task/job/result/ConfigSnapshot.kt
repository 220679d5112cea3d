package lib.measurement.sdk.task.job.result

/** The speed-test servers of a run; the one in use has status.enabled. */
data class ConfigSnapshot(val entries: List<Entry>) {
    /**
     * Every field may be null, so a reader must handle an entry with no name, status, address or
     * coordinates.
     */
    data class Entry(val name: String?, val status: Status?, val address: Address?, val coordinates: Coordinates?)
    data class Status(val enabled: Boolean?)
    /** ip is an IPv4 address as Android's Formatter.formatIpAddress reads it (first octet lowest). */
    data class Address(val ip: Int?, val host: String?)
    data class Coordinates(val latitude: Double?, val longitude: Double?)
}
