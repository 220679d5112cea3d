package lib.measurement.sdk.task.job

/**
 * The job names a task's results arrive under. The order is fixed: SpeedTestController picks the
 * result mapper by ordinal (1 latency, 2 location, 3 device info, 4 permissions, 5 download,
 * 10 test start, 11 upload, 12 send results).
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

    companion object {
        /** The type with this name, or null for an unknown name. */
        fun fromString(name: String): MeasurementType? = values().firstOrNull { it.name == name }
    }
}
