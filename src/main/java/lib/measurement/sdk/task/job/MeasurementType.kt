package lib.measurement.sdk.task.job

/**
 * The job names a task's results arrive under. SpeedTestController picks the result mapper by
 * type (latency, location, device info, permissions, download, test start, upload, send results).
 */
enum class MeasurementType {
    CORE,
    LATENCY,
    LOCATION,
    DEVICE_INFO,
    PERMISSIONS,
    DOWNLOAD_SPEED,
    PUBLIC_IP,
    UDP,
    VIDEO,
    CELL_INFO,
    TEST_START,
    UPLOAD_SPEED,
    SEND_RESULTS;

    /**
     * Matching is exact and case-sensitive, so "latency" gives null and only "LATENCY" finds a
     * type.
     */
    companion object {
        /** The type with this name, or null for an unknown name. */
        fun fromString(name: String): MeasurementType? = values().firstOrNull { it.name == name }
    }
}
