/*
 * Converts a job Schedule to and from a JSONObject. A null input in either direction returns null.
 * A JSONException is logged and returns null instead of being thrown.
 */
package app.config.json

import app.config.ConfigConverter
import app.config.model.Schedule
import app.logging.ExceptionLogger
import org.json.JSONException
import org.json.JSONObject

class ScheduleMapper(private val logger: ExceptionLogger) : ConfigConverter<JSONObject?, Schedule?> {

    /**
     * Writes every field, including the ones deserialize treats as optional, so values that differ
     * from its defaults survive a round trip.
     */
    override fun serialize(objectToSerialize: Schedule?): JSONObject? {
        val schedule = objectToSerialize ?: return null
        return try {
            JSONObject().apply {
                put("initial_delay_in_ms", schedule.initialDelayInMs)
                put("repeat_period_in_ms", schedule.repeatPeriodInMs)
                put("spacing_delay_in_ms", schedule.spacingDelayInMs)
                put("repeat_count", schedule.repeatCount)
                put("backoff_enabled", schedule.backoffEnabled)
                put("manual_execution", schedule.manualExecution)
                put("consent_required", schedule.consentRequired)
                put("schedule_type", schedule.scheduleType)
            }
        } catch (e: JSONException) {
            logger.log(e)
            return null
        }
    }

    /**
     * initial_delay_in_ms, repeat_period_in_ms and repeat_count are required; a missing or
     * non-numeric value gives null. Take an object holding only those three keys, with values 0,
     * 60000 and 3. It reads with backoff and manual execution off, consent required, scheduleType
     * ROLLING_WINDOW and spacingDelayInMs 0.
     */
    override fun deserialize(jsonObject: JSONObject?): Schedule? {
        return if (jsonObject != null) {
            try {
                Schedule(
                    initialDelayInMs = jsonObject.getLong("initial_delay_in_ms"),
                    repeatPeriodInMs = jsonObject.getLong("repeat_period_in_ms"),
                    repeatCount = jsonObject.getInt("repeat_count"),
                    backoffEnabled = jsonObject.optBoolean("backoff_enabled", false), // optional
                    manualExecution = jsonObject.optBoolean("manual_execution", false), // optional
                    consentRequired = jsonObject.optBoolean("consent_required", true), //optional default will be consent is required
                    scheduleType = jsonObject.optString(
                        "schedule_type",
                        "ROLLING_WINDOW"
                    ), //optional defaulting to rolling window
                    spacingDelayInMs = jsonObject.optLong("spacing_delay_in_ms", 0L)
                )

            } catch (e: JSONException) {
                logger.log(e)
                null
            }
        } else {
            null
        }
    }
}
