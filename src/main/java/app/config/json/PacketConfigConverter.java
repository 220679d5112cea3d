/*
 * Converts PacketConfig to and from a JSONObject, and hands the "tests" array to an injected
 * converter between JSONArray and List<PacketTest>. toJson writes four boolean flags plus the
 * converted tests. fromJson requires every key except packet_sending_offset_enabled, which
 * defaults to true. A null argument, or a JSONException that is passed to the logger, yields null.
 */
package app.config.json;

import app.config.ConfigConverter;
import app.config.model.PacketConfig;
import app.config.model.PacketTest;
import app.logging.ExceptionLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PacketConfigConverter implements ConfigConverter {

    /**
     * Used only for the "tests" entry, and its output is used unchecked: toJson puts it under
     * "tests", and fromJson passes it straight to the PacketConfig constructor.
     */
    public final ConfigConverter<JSONArray, List<PacketTest>> packetTestsConverter;
    public final ExceptionLogger logger;

    public PacketConfigConverter(
            ConfigConverter<JSONArray, List<PacketTest>> packetTestsConverter,
            ExceptionLogger logger) {
        this.packetTestsConverter = packetTestsConverter;
        this.logger = logger;
    }

    @Override
    public Object toJson(Object object) {
        PacketConfig config = (PacketConfig) object;
        if (config != null) {
            JSONObject result;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("account_for_packet_duplication", config.accountForPacketDuplication);
                jsonObject.put("tests", packetTestsConverter.toJson(config.tests));
                jsonObject.put("use_packet_header_size_in_timeout_calculation", config.usePacketHeaderSizeInTimeoutCalculation);
                jsonObject.put("use_scheduler_to_send_packets", config.useSchedulerToSendPackets);
                jsonObject.put("packet_sending_offset_enabled", config.packetSendingOffsetEnabled);
                result = jsonObject;
            } catch (JSONException e) {
                logger.log(e);
                result = null;
            }
            return result;
        }
        return null;
    }

    @Override
    public Object fromJson(Object object) {
        JSONObject json = (JSONObject) object;
        if (json != null) {
            try {
                // The required keys are read with get methods, so a missing or wrongly typed key
                // throws JSONException and the method returns null. The tests array is also
                // converted before the constructor runs, so a failure there aborts before any
                // PacketConfig is built.
                boolean accountForPacketDuplication = json.getBoolean("account_for_packet_duplication");
                List<PacketTest> tests = packetTestsConverter.fromJson(json.getJSONArray("tests"));
                // The constructor order differs from the write order in toJson: duplication flag,
                // header-size flag, scheduler flag, tests, then the offset flag.
                PacketConfig config = new
                        PacketConfig(
                        accountForPacketDuplication,
                        json.getBoolean("use_packet_header_size_in_timeout_calculation"),
                        json.getBoolean("use_scheduler_to_send_packets"),
                        tests,
                        json.optBoolean("packet_sending_offset_enabled", true)
                );
                return config;
            } catch (JSONException e) {
                logger.log(e);
            }
        }
        return null;
    }

}
