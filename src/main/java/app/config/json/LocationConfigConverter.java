/*
 * Converts LocationConfig objects to and from org.json JSONObject form, using the same five
 * snake_case keys in both directions. toJson writes every field, while fromJson requires
 * update_interval_ms and distance_freshness_in_meters and fills in defaults for the other three
 * keys. Both methods return null when given null, and also when a JSONException is raised and
 * passed to the logger, so callers must treat null as "no config".
 */
package app.config.json;

import app.config.ConfigConverter;
import app.config.model.LocationConfig;
import app.logging.ExceptionLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationConfigConverter implements ConfigConverter {

    public final ExceptionLogger logger;

    public LocationConfigConverter(ExceptionLogger logger) {
        this.logger = logger;
    }

    @Override
    public Object toJson(Object object) {
        // An argument that is not a LocationConfig fails this cast with a ClassCastException,
        // which the catch below does not handle.
        LocationConfig config = (LocationConfig) object;
        if (config != null) {
            JSONObject result;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("freshness_time_in_ms", config.freshnessTimeInMillis);
                jsonObject.put("update_interval_ms", config.updateIntervalMillis);
                jsonObject.put("distance_freshness_in_meters", config.distanceFreshnessInMeters);
                jsonObject.put("get_new_location_timeout_ms", config.newLocationTimeoutInMillis);
                jsonObject.put("get_new_location_foreground_timeout_ms", config.newLocationForegroundTimeoutInMillis);
                result = jsonObject;
            } catch (JSONException e) {
                // A failed put is logged and reported as null, never as a partly filled object.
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
                // If a key is absent, the freshness time falls back to 600000 ms, the new-location
                // timeout to 10000 ms and the foreground timeout to 2000 ms. If update_interval_ms
                // or distance_freshness_in_meters is missing or not numeric, getLong throws, so
                // the whole config is rejected and null is returned.
                LocationConfig config = new
                        LocationConfig(
                        json.optLong("freshness_time_in_ms", 600000L),
                        json.getLong("update_interval_ms"),
                        json.getLong("distance_freshness_in_meters"),
                        json.optLong("get_new_location_timeout_ms", 10000L),
                        json.optLong("get_new_location_foreground_timeout_ms", 2000L)
                );
                return config;
            } catch (JSONException e) {
                logger.log(e);
            }
        }
        return null;
    }

}
