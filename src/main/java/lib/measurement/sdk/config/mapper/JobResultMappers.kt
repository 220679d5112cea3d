package lib.measurement.sdk.config.mapper

import lib.measurement.sdk.task.job.result.ConfigSnapshot
import lib.measurement.sdk.task.job.result.NetworkResult
import lib.measurement.sdk.task.job.result.PingResult
import lib.measurement.sdk.task.job.result.ServiceResult
import lib.measurement.sdk.task.job.result.WifiResult
import org.json.JSONObject

/**
 * Turns the JSON a job result arrives with into its result type. Jobs whose results no screen
 * reads (location, permissions, send results) keep their JSON.
 */
class JobResultMappers {

    fun interface JsonMapper {
        fun fromJson(json: JSONObject): Any?
    }

    fun interface JsonStringMapper {
        fun fromJsonString(json: String): Any?
    }

    /** {"latency": ms}, latency absent when no ping came back. */
    val latencyMapper = JsonMapper { PingResult(it.optLongOrNull("latency")) }

    /**
     * Returns the JSON object itself, not a result type.
     */
    val locationMapper = JsonMapper { it }

    /** {"ssid": …} */
    val deviceInfoMapper = JsonMapper { WifiResult(if (it.isNull("ssid")) null else it.optString("ssid")) }

    val permissionsMapper = JsonMapper { it }

    /** {"value": kbps} */
    val downloadSpeedMapper = JsonMapper { NetworkResult(it.optLongOrNull("value")) }

    /** {"value": kbps} */
    val uploadSpeedMapper = JsonMapper { ServiceResult(it.optLongOrNull("value")) }

    val sendResultsMapper = JsonMapper { it }

    /** {"entries":[{"name", "status":{"enabled"}, "address":{"ip", "host"}, "coordinates":{"latitude", "longitude"}}]} */
    val testStartMapper = JsonStringMapper { json ->
        val entries = JSONObject(json).getJSONArray("entries")
        // JSONObject throws on malformed text. getJSONArray throws when entries is missing, and
        // getJSONObject throws when an element is not an object.
        ConfigSnapshot((0 until entries.length()).map { index ->
            val entry = entries.getJSONObject(index)
            ConfigSnapshot.Entry(
                name = if (entry.isNull("name")) null else entry.optString("name"),
                status = entry.optJSONObject("status")?.let {
                    // The check is has, not isNull: a JSON null for enabled counts as present, and
                    // optBoolean reads it as false.
                    ConfigSnapshot.Status(if (it.has("enabled")) it.optBoolean("enabled") else null)
                },
                address = entry.optJSONObject("address")?.let {
                    // An ip is kept whenever the key exists; a non-numeric ip reads as 0.
                    ConfigSnapshot.Address(
                        ip = if (it.has("ip")) it.optInt("ip") else null,
                        host = if (it.isNull("host")) null else it.optString("host")
                    )
                },
                coordinates = entry.optJSONObject("coordinates")?.let {
                    // A present but non-numeric latitude or longitude reads as NaN, not null.
                    ConfigSnapshot.Coordinates(
                        latitude = if (it.has("latitude")) it.optDouble("latitude") else null,
                        longitude = if (it.has("longitude")) it.optDouble("longitude") else null
                    )
                }
            )
        })
    }

    /**
     * isNull is true both for a missing key and for JSON null, so both give null instead of
     * optLong's 0.
     */
    private fun JSONObject.optLongOrNull(key: String): Long? = if (isNull(key)) null else optLong(key)
}
