/*
 * Converts a list of ConfigEntry jobs to and from a JSONArray of objects, and hands each entry's
 * schedule to the injected schedule converter. deserialize parses each element with parseJob and
 * keeps only the non-null results. An entry with an empty jobs array or a null schedule is
 * therefore dropped quietly, while a structural JSONException fails the whole list. serialize
 * writes the entries through serializeJob, with serializeStrings and parseStrings handling the
 * string arrays.
 */
package app.config.json

import app.config.ConfigConverter
import app.config.model.ConfigEntry
import app.config.model.Schedule
import app.logging.ExceptionLogger
import app.sdk.util.SdkUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JobListMapper(
    private val scheduleMapper: ConfigConverter<JSONObject?, Schedule?>,
    private val logger: ExceptionLogger
) : ConfigConverter<JSONArray?, List<ConfigEntry>?> {

    /**
     * A JSONException from any entry throws away the array built so far and returns null.
     */
    override fun serialize(objectToSerialize: List<ConfigEntry>?): JSONArray? {
        val jobList = objectToSerialize ?: return null
        return try {
            val array = JSONArray()
            jobList.forEach {
                array.put(serializeJob(it))
            }
            array
        } catch (e: JSONException) {
            logger.log(e)
            null
        }
    }

    override fun deserialize(json: JSONArray?): List<ConfigEntry>? {
        val jsonArray = json ?: return null
        return try {
            val jobList = ArrayList<ConfigEntry>()

            // getJSONObject throws when an element is not an object, which aborts the whole list
            // instead of skipping that one element.
            for (index in 0 until jsonArray.length()) {
                val job = jsonArray.getJSONObject(index)
                val configEntry = parseJob(job)

                // parseJob returns null for an entry with an empty jobs array or a null schedule.
                // Those entries are dropped, so a readable array can still yield an empty list.
                if (configEntry != null) {
                    jobList.add(configEntry)
                }
            }

            jobList
        } catch (e: JSONException) {
            logger.log(e)
            null
        }
    }

    /**
     * The jobs array is read and checked first, so an entry with no jobs returns null even if its
     * other keys are missing. Once jobs is non-empty, schedule, name, execution_triggers and
     * interruption_triggers are required, and a missing one throws to deserialize.
     */
    private fun parseJob(job: JSONObject): ConfigEntry? {
        val coreJobList: JSONArray = job.getJSONArray("jobs")
        val coreJobs = parseStrings(coreJobList)

        if (coreJobs.isEmpty()) {
            return null
        }

        val schedule = scheduleMapper.deserialize(job.getJSONObject("schedule"))

        return schedule?.let {
            val name: String = job.getString("name")
            val dataEndpoint = if (job.has("data_endpoint")) {
                job.getString("data_endpoint")
            } else {
                null
            }

            val executionTriggerList: JSONArray = job.getJSONArray("execution_triggers")
            val executionTriggers = parseStrings(executionTriggerList)
            val interruptionTriggerList: JSONArray = job.getJSONArray("interruption_triggers")
            val interruptionTriggers = parseStrings(interruptionTriggerList)
            val isNetworkIntensive: Boolean = job.optBoolean("is_network_intensive", false)
            val rescheduleOnFailFromThisTaskOnwards: String? =
                SdkUtils.getJsonString(job, "reschedule_on_fail_from_this_task_onwards")

            ConfigEntry(
                name = name,
                dataEndpoint = dataEndpoint,
                schedule = schedule,
                jobs = coreJobs,
                executionTriggers = executionTriggers,
                interruptionTriggers = interruptionTriggers,
                isNetworkIntensive = isNetworkIntensive,
                rescheduleOnFailFromThisTaskOnwards = rescheduleOnFailFromThisTaskOnwards
            )
        }
    }

    private fun serializeJob(job: ConfigEntry): JSONObject {
        return JSONObject().apply {
            put("name", job.name)
            // JSONObject.put with a null value removes the key, so a null dataEndpoint is written
            // as an absent key, and the has check in parseJob reads it back as null.
            put("data_endpoint", job.dataEndpoint)
            put("schedule", scheduleMapper.serialize(job.schedule))
            put("jobs", serializeStrings(job.jobs))
            put("execution_triggers", serializeStrings(job.executionTriggers))
            put("interruption_triggers", serializeStrings(job.interruptionTriggers))
            put("is_network_intensive", job.isNetworkIntensive)
            put(
                "reschedule_on_fail_from_this_task_onwards",
                job.rescheduleOnFailFromThisTaskOnwards
            )
        }
    }

    private fun serializeStrings(items: List<String>): JSONArray {
        return JSONArray().apply {
            items.forEach {
                put(it)
            }
        }
    }

    /**
     * Keeps array order and duplicates. An empty array gives an empty list, which parseJob treats
     * as an entry to drop.
     */
    private fun parseStrings(list: JSONArray): ArrayList<String> {
        val arrayList = ArrayList<String>()

        for (i in 0 until list.length()) {
            arrayList.add(list.getString(i))
        }

        return arrayList
    }
}
