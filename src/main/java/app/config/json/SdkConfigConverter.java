/*
 * Converts SdkConfig to and from a JSONObject with the keys current_sdk_enabled, new_sdk_enabled
 * and refresh_period_in_millis. Reading requires both boolean flags. The refresh period defaults
 * to one day (DateUtils.DAY_IN_MILLIS), the same value the no-argument SdkConfig constructor uses.
 * Null input, or a JSONException that is passed to the logger, returns null.
 */
package app.config.json;

import android.text.format.DateUtils;
import app.config.ConfigConverter;
import app.config.model.SdkConfig;
import app.logging.ExceptionLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfigConverter implements ConfigConverter {

    public final ExceptionLogger logger;

    public SdkConfigConverter(ExceptionLogger logger) {
        this.logger = logger;
    }

    @Override
    public Object toJson(Object object) {
        SdkConfig config = (SdkConfig) object;
        if (config != null) {
            JSONObject result;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("current_sdk_enabled", config.currentSdkEnabled);
                jsonObject.put("new_sdk_enabled", config.newSdkEnabled);
                jsonObject.put("refresh_period_in_millis", config.refreshPeriodInMillis);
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
                // Only the refresh period may be absent. A missing or non-boolean flag makes
                // getBoolean throw, so no partial SdkConfig is built. The arguments follow
                // constructor order (period, current flag, new flag), not the key order used in
                // toJson.
                SdkConfig config = new
                        SdkConfig(
                        json.optLong("refresh_period_in_millis", DateUtils.DAY_IN_MILLIS),
                        json.getBoolean("current_sdk_enabled"),
                        json.getBoolean("new_sdk_enabled")
                );
                return config;
            } catch (JSONException e) {
                logger.log(e);
            }
        }
        return null;
    }

}
