/*
 * Converts a list of Server objects to and from a JSONArray of objects with endpoint, name and id
 * keys. It logs a JSONException and falls back to null on write or an empty list on read.
 */
package app.config.json

import app.config.model.Server
import app.logging.ExceptionLogger
import app.config.ConfigConverter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ServerListConverter(private val reporter: ExceptionLogger) : ConfigConverter<Any?, Any> {

	override fun serialize(source: Any): Any? {
		@Suppress("UNCHECKED_CAST") val servers = source as List<Server>
		var result: JSONArray? = null
		try {
			result = JSONArray()
			for (server in servers) {
				val json = JSONObject()
				json.put("endpoint", server.endpoint)
				json.put("name", server.name)
				json.put("id", server.id)
				result.put(json)
			}
		} catch (ex: JSONException) {
			reporter.log(ex)
			result = null
		}
		return result
	}

	override fun deserialize(source: Any?): Any = (source as JSONArray?)?.let { servers ->
		try {
			val result = mutableListOf<Server>()
			for (idx in 0 until servers.length()) {
				val json = servers.getJSONObject(idx)
				// endpoint and name are required, but a missing id reads as 0, so entries stored
				// without an id still load.
				result.add(
					Server(
						endpoint = json.getString("endpoint"),
						name = json.getString("name"),
						id = json.optInt("id", 0)
					)
				)
			}
			result
		} catch (ex: JSONException) {
			reporter.log(ex)
			null
		}
	} ?: emptyList<Server>()
}
