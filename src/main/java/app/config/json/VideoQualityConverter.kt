package app.config.json

import app.config.model.PlaybackTest
import app.logging.ExceptionLogger
import app.config.ConfigConverter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class VideoQualityConverter(private val reporter: ExceptionLogger) : ConfigConverter<Any?, Any> {

	/**
	 * Returns null, not a partial array, when any entry throws JSONException.
	 */
	override fun serialize(source: Any): Any? {
		@Suppress("UNCHECKED_CAST") val servers = source as List<PlaybackTest>
		var result: JSONArray? = null
		try {
			result = JSONArray()
			for (server in servers) {
				val json = JSONObject()
				json.put("probability", server.probability)
				json.put("quality", server.quality)
				json.put("resource", server.resource)
				json.put("routine", server.routine)
				result.put(json)
			}
		} catch (ex: JSONException) {
			reporter.log(ex)
			result = null
		}
		return result
	}

	/**
	 * Null input or any unreadable entry gives an empty list.
	 */
	override fun deserialize(source: Any?): Any = (source as JSONArray?)?.let { servers ->
		try {
			val result = mutableListOf<PlaybackTest>()
			for (idx in 0 until servers.length()) {
				val obj = servers.getJSONObject(idx)
				result.add(fromJson(obj))
			}
			result
		} catch (ex: JSONException) {
			reporter.log(ex)
			null
		}
	} ?: emptyList<PlaybackTest>()

	fun fromJson(obj: JSONObject): PlaybackTest {
		// Only "probability" is optional and defaults to 0. A missing "quality", "resource" or
		// "routine" throws and empties the whole list.
		val probability: Int = obj.optInt("probability", 0)
		val quality: String = obj.getString("quality")
		val resource: String = obj.getString("resource")
		val routine: String = obj.getString("routine")
		return PlaybackTest(
			probability = probability,
			quality = quality,
			resource = resource,
			routine = routine
		)
	}
}
