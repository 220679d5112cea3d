/*
 * Reading treats the six latency thresholds as optional with fixed defaults. It requires the
 * selection method, the DNS-wait flag and all three server arrays, so if any one of those is
 * missing the whole TestConfig is null. Writing uses the same keys. deserialize accepts the output
 * of serialize only if every server list serializes to a non-null array.
 */
package app.config.json

import app.config.ConfigConverter
import app.config.model.Server
import app.config.model.TestConfig
import app.logging.ExceptionLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Converts TestConfig and delegates the three server lists to serverListMapper. A null input
 * gives null, and a JSONException is logged and returned as null.
 */
internal class SpeedTestMapper(
    private val serverListMapper: ConfigConverter<JSONArray?, List<Server>?>,
    private val logger: ExceptionLogger,
) : ConfigConverter<JSONObject?, TestConfig?> {

    override fun serialize(objectToSerialize: TestConfig?): JSONObject? {
        val config = objectToSerialize ?: return null
        return try {
            JSONObject().apply {
                put("server_selection_latency_threshold", config.serverSelectionLatencyThreshold)
                put("server_selection_latency_threshold_2g", config.latencyThreshold2g)
                put("server_selection_latency_threshold_2gp", config.latencyThreshold2gp)
                put("server_selection_latency_threshold_3g", config.latencyThreshold3g)
                put("server_selection_latency_threshold_3gp", config.latencyThreshold3gp)
                put("server_selection_latency_threshold_4g", config.latencyThreshold4g)
                put("server_selection_method", config.serverSelectionMethod)
                put(
                    "wait_for_dns_resolution_before_starting_latency_test",
                    config.waitForDnsResolution
                )
                // If serverListMapper returns null for a list, put drops this key. deserialize
                // then throws on getJSONArray for it and returns null for the whole config.
                put("download_servers", serverListMapper.serialize(config.downloadServers))
                put("upload_servers", serverListMapper.serialize(config.uploadServers))
                put("latency_servers", serverListMapper.serialize(config.latencyServers))
            }
        } catch (e: JSONException) {
            logger.log(e)
            null
        }
    }

    /**
     * optInt returns its default when the key is missing or its value is not numeric. For example,
     * a config without server_selection_latency_threshold_4g gets 50, and one without the base
     * threshold gets 90.
     */
    override fun deserialize(jsonObject: JSONObject?): TestConfig? {
        val jo = jsonObject ?: return null
        return try {
            // Arguments are evaluated top to bottom, so a missing server_selection_method throws
            // before any server array is handed to serverListMapper.
            TestConfig(
                serverSelectionLatencyThreshold = jo.optInt(
                    "server_selection_latency_threshold",
                    90
                ),
                latencyThreshold2g = jo.optInt(
                    "server_selection_latency_threshold_2g",
                    415
                ),
                latencyThreshold2gp = jo.optInt(
                    "server_selection_latency_threshold_2gp",
                    415
                ),
                latencyThreshold3g = jo.optInt(
                    "server_selection_latency_threshold_3g",
                    95
                ),
                latencyThreshold3gp = jo.optInt(
                    "server_selection_latency_threshold_3gp",
                    80
                ),
                latencyThreshold4g = jo.optInt(
                    "server_selection_latency_threshold_4g",
                    50
                ),
                serverSelectionMethod = jo.getString("server_selection_method"),
                waitForDnsResolution = jo.getBoolean("wait_for_dns_resolution_before_starting_latency_test"),
                downloadServers = serverListMapper.deserialize(jo.getJSONArray("download_servers")),
                uploadServers = serverListMapper.deserialize(jo.getJSONArray("upload_servers")),
                latencyServers = serverListMapper.deserialize(jo.getJSONArray("latency_servers")),
            )
        } catch (e: JSONException) {
            // Only JSONException is caught, so any other exception thrown by serverListMapper
            // passes through to the caller.
            logger.log(e)
            null
        }
    }
}
