/*
 * Converts SpeedTestConfig to and from a JSONObject holding download, upload and ping settings.
 * The nested "test_config" object is handled by an injected TestConfig converter. toJson writes
 * every field but skips the two threshold keys when they are null, and fromJson reads a missing
 * threshold back as 0. The four ping settings and test_config are required and the rest have
 * defaults; null input, or a JSONException that is passed to the logger, gives null.
 */
package app.config.json;

import app.config.ConfigConverter;
import app.config.model.SpeedTestConfig;
import app.config.model.TestConfig;
import app.logging.ExceptionLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeedTestConfigConverter implements ConfigConverter {

    /**
     * Converts only the nested test_config object. Its output is used without a null check in both
     * directions.
     */
    public final ConfigConverter<JSONObject, TestConfig> testConfigConverter;
    public final ExceptionLogger logger;

    public SpeedTestConfigConverter(
            ConfigConverter<JSONObject, TestConfig> testConfigConverter,
            ExceptionLogger logger) {
        this.testConfigConverter = testConfigConverter;
        this.logger = logger;
    }

    @Override
    public Object toJson(Object object) {
        SpeedTestConfig testConfig = (SpeedTestConfig) object;
        if (testConfig != null) {
            JSONObject result;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("download_duration_bg", testConfig.downloadDurationBg);
                jsonObject.put("download_duration_fg", testConfig.downloadDurationFg);
                jsonObject.put("download_threads", testConfig.downloadThreads);
                // The thresholds can be null and are written only when set. Reading such JSON back
                // gives 0, not null, so a round trip turns a null threshold into 0.
                if (testConfig.downloadThresholdInKilobytes != null) {
                    jsonObject.put("download_threshold_in_kilobytes", testConfig.downloadThresholdInKilobytes);
                }
                jsonObject.put("download_timeout", testConfig.downloadTimeout);
                jsonObject.put("num_pings", testConfig.numPings);
                jsonObject.put("ping_max_duration", testConfig.pingMaxDuration);
                jsonObject.put("ping_timeout", testConfig.pingTimeout);
                jsonObject.put("ping_wait_time", testConfig.pingWaitTime);
                jsonObject.put("upload_duration_bg", testConfig.uploadDurationBg);
                jsonObject.put("upload_duration_fg", testConfig.uploadDurationFg);
                jsonObject.put("upload_threads", testConfig.uploadThreads);
                // Follows the same omit-when-null rule as the download threshold above.
                if (testConfig.uploadThresholdInKilobytes != null) {
                    jsonObject.put("upload_threshold_in_kilobytes", testConfig.uploadThresholdInKilobytes);
                }
                jsonObject.put("upload_timeout", testConfig.uploadTimeout);

                // The nested TestConfig is converted by the delegate and put as returned.
                jsonObject.put("test_config", testConfigConverter.toJson(testConfig.testConfig));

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
                // The argument order matches the order in which toJson writes the keys. Absent
                // keys default to: 5000 background and 10000 foreground duration for both download
                // and upload, 4 download and 2 upload threads, thresholds of 0, and timeouts of
                // 5000. num_pings, ping_max_duration, ping_timeout, ping_wait_time and test_config
                // must all be present; otherwise getInt, getLong or getJSONObject throws and the
                // method returns null.
                SpeedTestConfig config = new
                        SpeedTestConfig(
                        json.optInt("download_duration_bg", 5000),
                        json.optInt("download_duration_fg", 10000),
                        json.optInt("download_threads", 4),
                        json.optLong("download_threshold_in_kilobytes", 0L),
                        json.optInt("download_timeout", 5000),
                        json.getInt("num_pings"),
                        json.getInt("ping_max_duration"),
                        json.getInt("ping_timeout"),
                        json.getLong("ping_wait_time"),
                        json.optInt("upload_duration_bg", 5000),
                        json.optInt("upload_duration_fg", 10000),
                        json.optInt("upload_threads", 2),
                        json.optLong("upload_threshold_in_kilobytes", 0L),
                        json.optInt("upload_timeout", 5000),
                        testConfigConverter.fromJson(json.getJSONObject("test_config"))
                );
                return config;
            } catch (JSONException e) {
                logger.log(e);
            }
        }
        return null;
    }

}
