package app.sdk.core.engine.mapper

import app.config.callback.TriggerFactory
import app.sdk.core.domain.db.entities.TaskEntity
import e.d.b.e.schedule.Schedule
import e.d.b.e.strategy.ItemModel
import e.d.b.e.strategy.TaskState

/**
 * Converts a task to its task-table row and back. Lists are stored comma-separated; a task read
 * back is marked recovered.
 */
class TaskEntityMapper(private val triggerFactory: TriggerFactory) {

    fun toEntity(item: ItemModel): TaskEntity {
        // The TaskEntity arguments are positional, so their order must match the entity's
        // constructor exactly.
        val s = item.schedule
        return TaskEntity(
            item.id, item.name, item.dataEndpoint,
            item.executionTriggerNames.joinToString(SEPARATOR),
            item.interruptionTriggerNames.joinToString(SEPARATOR),
            s.initialDelayInMillis, s.repeatPeriodInMillis, s.spacingDelayInMillis, s.repeatCount,
            item.jobs.joinToString(SEPARATOR), s.scheduleType, s.timeAddedInMillis,
            s.startingExecutionTime, s.lastSuccessfulExecutionTime, s.scheduleExecutionTime,
            s.currentExecutionCount, item.state.name, s.backoffEnabled, s.rescheduleForTriggers,
            s.manualExecution, s.consentRequired, item.isScheduledInPipeline, item.backoff,
            item.rescheduleOnFailFromThisTaskOnwards
        )
    }

    fun toItem(entity: TaskEntity): ItemModel {
        // Trigger objects are rebuilt from the stored names, so a trigger the factory no longer
        // knows drops out of triggers but stays in the name list.
        val executionNames = split(entity.executeTriggers)
        val interruptionNames = split(entity.interruptionTriggers)
        // The Schedule arguments are positional and must follow its constructor order, which
        // differs from the entity's field order.
        val schedule = Schedule(
            entity.scheduleType, entity.addedTime, entity.initialDelay, entity.repeatPeriod,
            entity.repeatCount, entity.startingExecuteTime, entity.lastSuccessfulExecuteTime,
            entity.scheduleTime, entity.spacingDelayInMillis, entity.currentExecuteCount,
            entity.backoffEnabled, entity.rescheduleForTriggers, entity.manualExecution,
            entity.consentRequired
        )
        return ItemModel(
            id = entity.id,
            name = entity.name,
            dataEndpoint = entity.dataEndpoint,
            schedule = schedule,
            jobs = split(entity.jobs),
            triggers = executionNames.mapNotNull { triggerFactory.create(it) },
            interruptionTriggers = interruptionNames.mapNotNull { triggerFactory.create(it) },
            executionTriggerNames = executionNames,
            interruptionTriggerNames = interruptionNames,
            rescheduleOnFailFromThisTaskOnwards = entity.rescheduleOnFailFromThisTaskOnwards,
            state = TaskState.values().firstOrNull { it.name == entity.state } ?: TaskState.READY,
            backoff = entity.isNetworkIntensive,
            isScheduledInPipeline = entity.isScheduledInPipeline,
            recovered = true
        )
    }

    /**
     * The empty-string check is needed because splitting "" gives a list holding one empty name.
     * An empty list joins to "" and so comes back empty.
     */
    private fun split(joined: String): List<String> =
        if (joined.isEmpty()) emptyList() else joined.split(SEPARATOR)

    private companion object {
        const val SEPARATOR = ","
    }
}
