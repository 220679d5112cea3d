/*
 * Converts the whole configuration between its JSON text and a ParseResult. deserialize reads the
 * metadata from the content object and hands each section of its nested config object to an
 * injected converter in parseConfig. It wraps the outcome in ParseSuccess or, on any exception, in
 * ParseFailure with the exception text. serialize rebuilds the same content and config nesting
 * from a ParseSuccess by calling each converter's serialize. The converters are the only state,
 * and both paths use them.
 */
package app.config.json

import app.config.ConfigConverter
import app.config.model.BackgroundConfig
import app.config.model.ConfigData
import app.config.model.ConfigEntry
import app.config.model.ConfigExtras
import app.config.model.LoggingConfig
import app.config.model.LocationConfig
import app.config.model.ParseResult
import app.config.model.PlaybackConfig
import app.config.model.PacketConfig
import app.config.model.SdkConfig
import app.config.model.SpeedTestConfig
import app.logging.LogLevel
import org.json.JSONArray
import org.json.JSONObject

internal class RootConfigMapper(
    private val coreConfigMapper: ConfigConverter<JSONObject?, BackgroundConfig?>,
    private val sdkConfigMapper: ConfigConverter<JSONObject?, SdkConfig?>,
    private val jobListMapper: ConfigConverter<JSONArray?, List<ConfigEntry>?>,
    private val locationMapper: ConfigConverter<JSONObject?, LocationConfig?>,
    private val udpMapper: ConfigConverter<JSONObject?, PacketConfig?>,
    private val speedTestMapper: ConfigConverter<JSONObject?, SpeedTestConfig?>,
    private val videoMapper: ConfigConverter<JSONObject?, PlaybackConfig?>,
) : ConfigConverter<String, ParseResult> {

    /**
     * The output has the layout deserialize expects. A section whose converter returns null is
     * left out, because put with null removes the key, and parseConfig then reads that section
     * back as null through optJSONObject.
     */
    override fun serialize(objectToSerialize: ParseResult): String {
        // A ParseFailure becomes an empty string, and deserialize maps blank text back to a
        // ParseFailure with the blank-string message. A failure therefore survives a round trip
        // but loses its own message.
        return when (objectToSerialize) {
            is ParseResult.ParseSuccess -> {
                val config = objectToSerialize.config
                val configJson = JSONObject().apply {
                    put("lastModifiedAt", config.lastModifiedAt)
                    put("metaId", config.metaId)
                    put("config_id", config.configId)
                    put("config_hash", config.configHash)
                    put("cohort_id", config.cohortId)
                }
                val extras = config.extras
                configJson.put(
                    "config", JSONObject().apply {
                        put("background", coreConfigMapper.serialize(extras.background))
                        put("tasks", jobListMapper.serialize(extras.tasks))
                        put("location", locationMapper.serialize(extras.location))
                        put("udp", udpMapper.serialize(extras.udp))
                        put("speedtest", speedTestMapper.serialize(extras.speedTest))
                        put("video", videoMapper.serialize(extras.video))
                        put("sdk_config", sdkConfigMapper.serialize(extras.sdkConfig))

                        put("logging", JSONObject().apply {
                            // The level is stored by enum name; on reading, parseConfig falls back
                            // to OFF when LogLevel.create returns null for that name.
                            put("log_level", extras.logging.logLevel.name)
                        })
                    }
                )
                JSONObject().apply {
                    put("content", configJson)
                }.toString()
            }

            is ParseResult.ParseFailure -> {
                ""
            }
        }
    }

    override fun deserialize(jsonString: String): ParseResult {
        // isBlank also rejects whitespace-only text here, before JSONObject parsing is tried.
        return if (jsonString.isBlank()) {
            ParseResult.ParseFailure(ERROR_MESSAGE_EMPTY_STRING_CONSTRUCTING_CONFIG)
        } else {
            // Every Exception inside is caught and reported as a ParseFailure with e.toString().
            // This covers a JSONException from a missing required key and anything a section
            // converter throws, so bad input yields a result rather than an Exception.
            try {
                val jsonObject = JSONObject(jsonString)
                val contentJsonObject = jsonObject.getJSONObject("content")

                val lastModifiedAt = contentJsonObject.getString("lastModifiedAt")
                val metaId = contentJsonObject.getInt("metaId")
                val configId = contentJsonObject.getInt("config_id")
                val configHash: String = contentJsonObject.getString("config_hash")

                //Optional fetched from JSON
                val cohortId = contentJsonObject.optString("cohort_id")

                val configJsonObject = contentJsonObject.getJSONObject("config")
                val measureConfig = parseConfig(configJsonObject)

                ParseResult.ParseSuccess(
                    ConfigData(
                        lastModifiedAt,
                        metaId,
                        configId,
                        configHash,
                        cohortId,
                        extras = measureConfig
                    )
                )

            } catch (e: Exception) {
                ParseResult.ParseFailure(e.toString())
            }
        }
    }

    /**
     * Each section is read with optJSONObject or optJSONArray, which give null when the key is
     * missing or holds another type. A missing section is handed to its converter as null, and
     * whatever that converter returns for null, including null, goes into ConfigExtras instead of
     * causing a failure. A logging object without log_level throws JSONException, which
     * deserialize turns into a ParseFailure.
     */
    private fun parseConfig(jsonObject: JSONObject): ConfigExtras {
        val coreConfig = coreConfigMapper.deserialize(jsonObject.optJSONObject("background"))
        val tasks = jobListMapper.deserialize(jsonObject.optJSONArray("tasks"))
        val location = locationMapper.deserialize(jsonObject.optJSONObject("location"))
        val udp = udpMapper.deserialize(jsonObject.optJSONObject("udp"))
        val speedTest = speedTestMapper.deserialize(jsonObject.optJSONObject("speedtest"))
        val video = videoMapper.deserialize(jsonObject.optJSONObject("video"))
        val sdkConfig = sdkConfigMapper.deserialize(jsonObject.optJSONObject("sdk_config"))

        val loggingJsonObject = jsonObject.optJSONObject("logging")
        // Two cases end at OFF: an absent logging object, and a log_level for which
        // LogLevel.create returns null.
        val logging = if (loggingJsonObject != null) {
            val logLevel = loggingJsonObject.getString("log_level")
            LoggingConfig(LogLevel.create(logLevel) ?: LogLevel.OFF)
        } else {
            LoggingConfig(LogLevel.OFF)
        }

        return ConfigExtras(
            background = coreConfig,
            tasks = tasks,
            location = location,
            udp = udp,
            speedTest = speedTest,
            video = video,
            logging = logging,
            sdkConfig = sdkConfig
        )
    }

    companion object {
        private const val ERROR_MESSAGE_EMPTY_STRING_CONSTRUCTING_CONFIG =
            "Cannot construct config from blank string"
    }
}
