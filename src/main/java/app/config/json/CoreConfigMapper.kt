/*
 * Converts a BackgroundConfig to and from a flat JSONObject with one snake_case key per field. In
 * either direction a null input gives null without logging. A JSONException is logged through the
 * injected logger and also gives null, so callers get null both for a missing section and for one
 * that cannot be read. serialize writes every field. deserialize gives most keys a built-in
 * default but reads eleven of them with getLong or getBoolean, and if any one of those is missing
 * or has the wrong type, the whole result is null. The logger is the only state the class keeps.
 */
package app.config.json

import app.config.ConfigConverter
import app.config.model.BackgroundConfig
import app.logging.ExceptionLogger
import org.json.JSONException
import org.json.JSONObject

/**
 * Both type parameters are nullable, so a caller can pass the result of optJSONObject straight in
 * when the section is absent and keep a null result as a missing section.
 */
class CoreConfigMapper(private val logger: ExceptionLogger) : ConfigConverter<JSONObject?, BackgroundConfig?> {

    /**
     * Writes under the same keys that deserialize reads. JSONObject.put throws JSONException only
     * for values it cannot hold, such as a non-finite double. That case is logged and gives null,
     * so a half-filled object is never returned.
     */
    override fun serialize(objectToSerialize: BackgroundConfig?): JSONObject? {
        val config = objectToSerialize ?: return null
        return try {
            JSONObject().apply {
                put("udp_wifi_enabled", config.udpWifiEnabled)
                put("location_expiration_duration_ms", config.locationExpirationDurationMillis)
                put("udp_wifi_delay", config.udpWifiDelay)
                put("speed_oneshot_enabled", config.speedOneshotEnabled)
                put("location_update_interval_ms", config.locationUpdateIntervalMillis)
                put("speed_cell_period", config.speedCellPeriod)
                put("speed_wifi_enabled", config.speedWifiEnabled)
                put("location_num_updates", config.locationNumberUpdates)
                put("core_period_standard", config.corePeriodStandard)
                put("location_update_fastest_interval_ms", config.locationUpdateFastestIntervalMillis)
                put("core_max_period_check_ms", config.coreMaxPeriodCheckMillis)
                put("core_period_faster", config.corePeriodFaster)
                put("core_delay_faster", config.coreDelayFaster)
                put("fused_location_provider_enabled", config.isFusedLocationEnabled)
                put("speed_cell_enabled", config.speedCellEnabled)
                put("core_delay_fastest", config.coreDelayFastest)
                put("udp_wifi_period", config.udpWifiPeriod)
                put("crashreporter_enabled", config.crashReporterEnabled)
                put("udp_cell_enabled", config.udpCellEnabled)
                put("core_period_slower", config.corePeriodSlower)
                put("udp_cell_period", config.udpCellPeriod)
                put("target_dt_delta_interval", config.targetDtDeltaInterval)
                put("core_session_enabled", config.coreSessionEnabled)
                put("udp_probability_post_speed", config.udpProbabilityPostSpeed)
                put("core_enabled", config.coreEnabled)
                put("core_delay_slower", config.coreDelaySlower)
                put("speed_oneshot_delay_ms", config.speedOneShotDelayMillis)
                put("location_power_balanced_probability", config.locationPowerBalancedProbability)
                put("speed_wifi_period", config.speedWifiPeriod)
                put("core_delay_standard", config.coreDelayStandard)
                put("speed_wifi_delay", config.speedWifiDelay)
                put("speed_cell_delay", config.speedCellDelay)
                put("video_probability_post_speed", config.videoProbabilityPostSpeed)
                put("core_period_fastest", config.corePeriodFastest)
                put("udp_cell_delay", config.udpCellDelay)
                put("in_call_enabled", config.inCallEnabled)
                put("five_g_fields_collection_enabled", config.is5gFieldsCollectionEnabled)
                put("regex_nrstate", config.regexNrState)
                put("ip_collection_enabled", config.ipCollectionEnabled)
                put("ip_lookup_url", config.ipLookupUrl)
            }
        } catch (e: JSONException) {
            // The exception is logged and not rethrown, so a caller cannot tell a failed write
            // from a null input except through the log.
            logger.log(e)
            null
        }
    }

    /**
     * The opt calls return their default when the key is missing or its value cannot be coerced,
     * while the get calls throw JSONException. The defaults are products that end in a Long
     * literal. For example, udp_wifi_delay is 20 * 60 * 1000L = 1,200,000, udp_cell_period is 3 *
     * 60 * 60 * 1000L = 10,800,000 and speed_wifi_period is 5 * 24 * 60 * 60 * 1000L =
     * 432,000,000. The trailing L makes the last multiplication run in Long.
     */
    override fun deserialize(jsonObject: JSONObject?): BackgroundConfig? {
        val jo = jsonObject ?: return null
        return try {
            // Every argument is evaluated before the constructor runs, so the first missing
            // required key, such as core_period_fastest, throws before any BackgroundConfig
            // exists. ip_collection_enabled is the only boolean here whose default is true; every
            // other optBoolean defaults to false.
            BackgroundConfig(
                udpWifiEnabled = jo.optBoolean("udp_wifi_enabled", false),
                locationExpirationDurationMillis = jo.optLong("location_expiration_duration_ms", 10000L),
                udpWifiDelay = jo.optLong("udp_wifi_delay", 20 * 60 * 1000L),
                speedOneshotEnabled = jo.optBoolean("speed_oneshot_enabled", false),
                locationUpdateIntervalMillis = jo.optLong("location_update_interval_ms", 2000L),
                speedCellPeriod = jo.optLong("speed_cell_period", 5 * 24 * 60 * 60 * 1000L),
                speedWifiEnabled = jo.optBoolean("speed_wifi_enabled", false),
                locationNumberUpdates = jo.optInt("location_num_updates", 2),
                corePeriodStandard = jo.optLong("core_period_standard", 15000L),
                locationUpdateFastestIntervalMillis = jo.optLong("location_update_fastest_interval_ms", 300L),
                coreMaxPeriodCheckMillis = jo.getLong("core_max_period_check_ms"),
                corePeriodFaster = jo.getLong("core_period_faster"),
                coreDelayFaster = jo.getLong("core_delay_faster"),
                isFusedLocationEnabled = jo.optBoolean("fused_location_provider_enabled", false),
                speedCellEnabled = jo.optBoolean("speed_cell_enabled", false),
                coreDelayFastest = jo.getLong("core_delay_fastest"),
                udpWifiPeriod = jo.optLong("udp_wifi_period", 12 * 60 * 60 * 1000L),
                crashReporterEnabled = jo.optBoolean("crashreporter_enabled", false),
                udpCellEnabled = jo.optBoolean("udp_cell_enabled", false),
                corePeriodSlower = jo.getLong("core_period_slower"),
                udpCellPeriod = jo.optLong("udp_cell_period", 3 * 60 * 60 * 1000L),
                targetDtDeltaInterval = jo.optLong("target_dt_delta_interval", 400L),
                coreSessionEnabled = jo.getBoolean("core_session_enabled"),
                udpProbabilityPostSpeed = jo.optLong("udp_probability_post_speed", 0L),
                coreEnabled = jo.optBoolean("core_enabled", false),
                coreDelaySlower = jo.getLong("core_delay_slower"),
                speedOneShotDelayMillis = jo.getLong("speed_oneshot_delay_ms"),
                locationPowerBalancedProbability = jo.optLong("location_power_balanced_probability", 0L),
                speedWifiPeriod = jo.optLong("speed_wifi_period", (5 * 24 * 60 * 60 * 1000L)),
                coreDelayStandard = jo.getLong("core_delay_standard"),
                speedWifiDelay = jo.optLong("speed_wifi_delay", (5 * 24 * 60 * 60 * 1000L)),
                speedCellDelay = jo.optLong("speed_cell_delay", ((24 * 60 * 60 * 1000L))),
                videoProbabilityPostSpeed = jo.optLong("video_probability_post_speed", 0L),
                corePeriodFastest = jo.getLong("core_period_fastest"),
                udpCellDelay = jo.optLong("udp_cell_delay", 10 * 60 * 1000L),
                inCallEnabled = jo.getBoolean("in_call_enabled"),
                is5gFieldsCollectionEnabled = jo.optBoolean("five_g_fields_collection_enabled", false),
                regexNrState = jo.optString("regex_nrstate", "(?<=nrState=)(.*?)(?=\\W)"),
                ipCollectionEnabled = jo.optBoolean("ip_collection_enabled", true),
                ipLookupUrl = jo.optString("ip_lookup_url", "ip_lookup_url"),
            )
        } catch (e: JSONException) {
            // Only JSONException is caught here, so any other exception from building
            // BackgroundConfig reaches the caller; RootConfigMapper.deserialize catches Exception
            // around its section converters.
            logger.log(e)
            null
        }
    }
}
