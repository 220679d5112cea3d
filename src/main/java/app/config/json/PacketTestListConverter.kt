/*
 * Converts a list of PacketTest objects to and from a JSONArray of flat JSON objects, one per
 * test, keyed in snake_case. serialize runs each test through toJson and deserialize runs each
 * array entry through fromJson. Both report a JSONException to the injected logger instead of
 * throwing it.
 */
package app.config.json

import app.config.model.PacketTest
import app.logging.ExceptionLogger
import app.config.ConfigConverter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class PacketTestListConverter(private val reporter: ExceptionLogger) : ConfigConverter<Any?, Any>
{
    override fun serialize(source: Any): Any?
    {
        var result: JSONArray? = null
        // The unchecked cast relies on callers passing a List<PacketTest>; the element type is not
        // verified here.
        @Suppress("UNCHECKED_CAST") val tests = source as List<PacketTest>
        try
        {
            result = JSONArray()
            for (test in tests) {
                result.put(toJson(test))
            }
        }
        catch (ex: JSONException)
        {
            reporter.log(ex)
            // A failure on any element discards the partly built array, so callers get null rather
            // than a truncated list.
            result = null
        }
        return result
    }

    override fun deserialize(source: Any?): Any
    {
        // A null source and any entry that fails to parse both end up as an empty list. For
        // example, with three entries where the second lacks "url", getString throws, the catch
        // yields null, and the elvis returns emptyList(); the first entry is lost too.
        return (source as JSONArray?)?.let { tests ->
            try
            {
                val result = mutableListOf<PacketTest>()
                for (idx in 0 until tests.length())
                {
                    result.add(fromJson(tests.getJSONObject(idx)))
                }
                result
            }
            catch (ex: JSONException)
            {
                reporter.log(ex)
                null
            }
        } ?: emptyList<PacketTest>()
    }

    fun fromJson(obj: JSONObject): PacketTest
    {

        // Every field is required: getInt and getString throw JSONException when a key is missing,
        // and deserialize catches it.
        val echoFactor: Int = obj.getInt("echo_factor")
        val localPort: Int = obj.getInt("local_port")
        val numberPacketsToSend: Int = obj.getInt("number_packets_to_send")
        val packetHeaderSizeBytes: Int = obj.getInt("packet_header_size_bytes")
        val payloadLengthBytes: Int = obj.getInt("payload_length_bytes")
        val remotePort: Int = obj.getInt("remote_port")
        val targetSendRateKbps: Int = obj.getInt("target_send_rate_kbps")
        val testName: String = obj.getString("test_name")
        val url: String = obj.getString("url")

        return PacketTest(
            echoFactor,
            localPort,
            numberPacketsToSend,
            packetHeaderSizeBytes,
            payloadLengthBytes,
            remotePort,
            targetSendRateKbps,
            testName,
            url
        )
    }

    // Keys must stay identical to those read in fromJson, or written entries cannot be read
    // back.
    fun toJson(test: PacketTest): JSONObject
    {
        val json = JSONObject()
        json.put("echo_factor", test.echoFactor)
        json.put("local_port", test.localPort)
        json.put("number_packets_to_send", test.numberPacketsToSend)
        json.put("packet_header_size_bytes", test.packetHeaderSizeBytes)
        json.put("payload_length_bytes", test.payloadLengthBytes)
        json.put("remote_port", test.remotePort)
        json.put("target_send_rate_kbps", test.targetSendRateKbps)
        json.put("test_name", test.testName)
        json.put("url", test.url)
        return json
    }
}
