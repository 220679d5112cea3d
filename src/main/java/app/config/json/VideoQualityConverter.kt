/*
 * Converts a list of PlaybackTest entries to and from a JSONArray whose objects carry probability,
 * quality, resource and routine. serialize builds each object inline while deserialize delegates
 * to fromJson, and the keys on both sides match so a written list reads back.
 */
package app.config.json

import app.config.model.PlaybackTest
import app.logging.ExceptionLogger
import app.config.ConfigConverter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class VideoQualityConverter(private val reporter: ExceptionLogger) : ConfigConverter<Any?, Any> {

	override fun serialize(source: Any): Any? {
		@Suppress("UNCHECKED_CAST") val tests = source as List<PlaybackTest>
		var result: JSONArray? = null
		try {
			result = JSONArray()
			for (test in tests) {
				val json = JSONObject()
				json.put("probability", test.probability)
				json.put("quality", test.quality)
				json.put("resource", test.resource)
				json.put("routine", test.routine)
				result.put(json)
			}
		} catch (ex: JSONException) {
			reporter.log(ex)
			result = null
		}
		return result
	}

	/**
	 * Null input, or any entry that fails to parse, gives an empty list; one bad entry also drops
	 * the entries already read.
	 */
	override fun deserialize(source: Any?): Any = (source as JSONArray?)?.let { tests ->
		try {
			val result = mutableListOf<PlaybackTest>()
			for (idx in 0 until tests.length()) {
				result.add(fromJson(tests.getJSONObject(idx)))
			}
			result
		} catch (ex: JSONException) {
			reporter.log(ex)
			null
		}
	} ?: emptyList<PlaybackTest>()

	fun fromJson(json: JSONObject): PlaybackTest {
		// probability is optional and defaults to 0; the three string keys are required and throw
		// if absent.
		val probability: Int = json.optInt("probability", 0)
		val quality: String = json.getString("quality")
		val resource: String = json.getString("resource")
		val routine: String = json.getString("routine")
		return PlaybackTest(
			probability = probability,
			quality = quality,
			resource = resource,
			routine = routine
		)
	}
}
