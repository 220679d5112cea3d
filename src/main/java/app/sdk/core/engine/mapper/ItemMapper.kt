package app.sdk.core.engine.mapper

import app.config.callback.TriggerFactory
import app.config.model.ConfigEntry
import e.d.b.e.schedule.Schedule
import e.d.b.e.schedule.ScheduleType
import e.d.b.e.strategy.ItemModel
import e.d.b.e.strategy.TaskState
import sdk.monitoring.core.domain.mapping.Transformer

/**
 * Turns a config task entry into a task that has not run yet: its id comes from its name (one task
 * per name), its schedule is added now, and its trigger names become the triggers of those types
 * (a name no TriggerType knows is kept in the name list only).
 */
class ItemMapper(private val triggerFactory: TriggerFactory) : Transformer<ConfigEntry, ItemModel> {

    /**
     * The schedule's added time is the moment of mapping, so mapping the same entry twice gives
     * different added times.
     */
    override fun transform(entry: ConfigEntry): ItemModel {
        val config = entry.schedule
        val schedule = Schedule(
            scheduleType = ScheduleType.fromName(config.scheduleType),
            timeAddedInMillis = System.currentTimeMillis(),
            initialDelayInMillis = config.initialDelayInMs,
            repeatPeriodInMillis = config.repeatPeriodInMs,
            repeatCount = config.repeatCount,
            spacingDelayInMillis = config.spacingDelayInMs,
            backoffEnabled = config.backoffEnabled,
            manualExecution = config.manualExecution,
            consentRequired = config.consentRequired
        )
        return ItemModel(
            id = idOf(entry.name),
            name = entry.name,
            dataEndpoint = entry.dataEndpoint,
            schedule = schedule,
            jobs = entry.jobs,
            triggers = entry.executionTriggers.mapNotNull { triggerFactory.create(it) },
            interruptionTriggers = entry.interruptionTriggers.mapNotNull { triggerFactory.create(it) },
            executionTriggerNames = entry.executionTriggers,
            interruptionTriggerNames = entry.interruptionTriggers,
            rescheduleOnFailFromThisTaskOnwards = entry.rescheduleOnFailFromThisTaskOnwards,
            state = TaskState.READY,
            backoff = entry.isNetworkIntensive,
            isScheduledInPipeline = false,
            recovered = false
        )
    }

    /**
     * Ids must stay stable across launches because TaskTableStore keys rows by task id.
     */
    companion object {
        /**
         * The id is the name's String.hashCode widened to Long, so it lies in the Int range, and
         * equal names always give equal ids.
         */
        @JvmStatic
        fun idOf(name: String): Long = name.hashCode().toLong()
    }
}
