package app.config.model

/**
 * Encapsulates the background configuration parameters.
 */
data class BackgroundConfig internal constructor(
    val udpWifiEnabled: Boolean,
    val locationExpirationDurationMillis: Long,
    val udpWifiDelay: Long,
    val speedOneshotEnabled: Boolean,
    val locationUpdateIntervalMillis: Long,
    val speedCellPeriod: Long,
    val speedWifiEnabled: Boolean,
    val locationNumberUpdates: Int,
    val corePeriodStandard: Long,
    val locationUpdateFastestIntervalMillis: Long,
    val coreMaxPeriodCheckMillis: Long,
    val corePeriodFaster: Long,
    val coreDelayFaster: Long,
    val isFusedLocationEnabled: Boolean,
    val speedCellEnabled: Boolean,
    val coreDelayFastest: Long,
    val udpWifiPeriod: Long,
    val crashReporterEnabled: Boolean,
    val udpCellEnabled: Boolean,
    val corePeriodSlower: Long,
    val udpCellPeriod: Long,
    val targetDtDeltaInterval: Long,
    val coreSessionEnabled: Boolean,
    val udpProbabilityPostSpeed: Long,
    val coreEnabled: Boolean,
    val coreDelaySlower: Long,
    val speedOneShotDelayMillis: Long,
    val locationPowerBalancedProbability: Long,
    val speedWifiPeriod: Long,
    val coreDelayStandard: Long,
    val speedWifiDelay: Long,
    val speedCellDelay: Long,
    val videoProbabilityPostSpeed: Long,
    val corePeriodFastest: Long,
    val udpCellDelay: Long,
    val inCallEnabled: Boolean,
    val is5gFieldsCollectionEnabled: Boolean,
    val regexNrState: String?,
    val ipCollectionEnabled: Boolean,
    val ipLookupUrl: String?
) {
}
