package app.sdk.core.engine

import app.config.callback.ListenerHolder
import app.config.callback.TriggerManager
import app.sdk.core.engine.data.ConfigSource
import app.trigger.Trigger
import e.d.b.d.monitor.RunningFlag
import e.d.b.e.schedule.ScheduleType
import e.d.b.e.strategy.ExecutionDecider
import e.d.b.e.strategy.ExecutionDecision
import e.d.b.e.strategy.ItemModel
import e.d.b.e.strategy.TaskLifecycleManager
import e.d.b.e.strategy.TaskListener
import e.d.b.e.strategy.TaskState

/**
 * Drives the background tasks: each task goes through ExecutionDecider.evaluateTask, and the
 * decision runs it (EXECUTE_IMMEDIATELY / _IGNORE_DELAY, or EXECUTE_LATER once its time has come),
 * sets a wake-up at its next execution time (EXECUTE_LATER / SCHEDULE), or registers its triggers
 * and waits (WAITING_FOR_TRIGGERS); DO_NOTHING and DO_NOT_HAVE_CONSENT leave it. When a trigger
 * source fires, the waiting tasks are evaluated again. A manual task runs only on request.
 */
class TaskScheduler @JvmOverloads constructor(
    private val decider: ExecutionDecider,
    private val store: ConfigSource,
    private val triggerManager: TriggerManager,
    runningFlag: RunningFlag,
    private val runner: Runner,
    private val wakeUps: WakeUps,
    secondaryListener: TaskListener = NO_LISTENER
) : ListenerHolder.Listener, TaskListener {

    /** Runs a task's jobs and calls done(success) when they end. */
    fun interface Runner {
        /**
         * done should be called once, with true only on success; it records the run and evaluates
         * the task again.
         */
        fun run(item: ItemModel, done: (Boolean) -> Unit)
    }

    /** Sets (or replaces) the task's wake-up at atMillis; cancel removes it. */
    interface WakeUps {
        fun wakeUpAt(item: ItemModel, atMillis: Long)
        fun cancel(item: ItemModel)
    }

    private val lifecycle = TaskLifecycleManager(this, secondaryListener, null, decider, store, runningFlag)

    /** Keeps the tasks of a new back config and evaluates each one. */
    fun schedule(items: List<ItemModel>) {
        for (item in items) {
            // Matched by name, so a renamed task starts with no run history.
            val stored = store.getByName(item.name)
            // A task already stored keeps its run history; the config gives its definition.
            val merged = if (stored == null) item else item.copy(
                schedule = item.schedule.copy(
                    timeAddedInMillis = stored.schedule.timeAddedInMillis,
                    startingExecutionTime = stored.schedule.startingExecutionTime,
                    lastSuccessfulExecutionTime = stored.schedule.lastSuccessfulExecutionTime,
                    currentExecutionCount = stored.schedule.currentExecutionCount
                ),
                state = stored.state,
                isScheduledInPipeline = stored.isScheduledInPipeline
            )
            // The next time comes from the merged history and is set before saving, so the stored
            // copy carries it.
            val timed = withNextExecutionTime(merged)
            store.saveTask(timed)
            // Manual tasks are stored but not evaluated; they run only on request.
            if (!timed.schedule.manualExecution) {
                evaluate(timed, false)
            }
        }
    }

    /** Evaluates every stored task again (after a start or a restart). */
    fun evaluateAll() {
        for (item in store.getTasks()) {
            if (!item.schedule.manualExecution) {
                evaluate(item, false)
            }
        }
    }

    /** Cancels every wake-up and drops the triggers, so nothing runs until the next schedule. */
    fun stopAll() {
        for (item in store.getTasks()) {
            // Stored states and pipeline flags are left as they are; only wake-ups and triggers
            // are removed.
            wakeUps.cancel(item)
        }
        triggerManager.removeAllTriggers()
    }

    /** A wake-up set for the named task has come: the task is evaluated as the scheduler asked. */
    fun wakeUp(name: String) {
        // An unknown name does nothing.
        store.getByName(name)?.let { evaluate(it, true) }
    }

    fun evaluate(item: ItemModel, schedulerRequested: Boolean): ExecutionDecision {
        val decision = decider.evaluateTask(item, schedulerRequested)
        when (decision) {
            ExecutionDecision.EXECUTE_IMMEDIATELY,
            ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> run(item)
            ExecutionDecision.EXECUTE_LATER,
            ExecutionDecision.SCHEDULE -> {
                // An EXECUTE_LATER task whose deadline has passed runs now instead of getting a
                // wake-up in the past.
                if (decision == ExecutionDecision.EXECUTE_LATER && decider.getTimeUntilDeadline(item) <= 0) {
                    run(item)
                } else {
                    // Uses scheduleExecutionTime, which schedule and finished set through
                    // withNextExecutionTime.
                    wakeUps.wakeUpAt(item, item.schedule.scheduleExecutionTime)
                    // Only the saved copy gets isScheduledInPipeline; item itself keeps its old
                    // flag.
                    store.saveTask(item.copy(isScheduledInPipeline = true))
                }
            }
            ExecutionDecision.WAITING_FOR_TRIGGERS -> {
                // Changes item in place before saving, so callers holding it see the new state.
                item.state = TaskState.WAITING_FOR_TRIGGERS
                store.saveTask(item)
                triggerManager.addTriggers(item.triggers, true)
            }
            ExecutionDecision.DO_NOTHING,
            ExecutionDecision.DO_NOT_HAVE_CONSENT -> Unit
        }
        return decision
    }

    private fun run(item: ItemModel) {
        // The lifecycle manager is told about the task before its jobs start.
        lifecycle.notifyTaskChanged(item)
        runner.run(item) { success -> finished(item, success) }
    }

    private fun finished(item: ItemModel, success: Boolean) {
        // The same now is used for the start time, the success time and the next time.
        val now = System.currentTimeMillis()
        val schedule = item.schedule
        val ran = item.copy(
            schedule = schedule.copy(
                startingExecutionTime = if (schedule.startingExecutionTime > -1) schedule.startingExecutionTime else now,
                lastSuccessfulExecutionTime = if (success) now else schedule.lastSuccessfulExecutionTime,
                currentExecutionCount = schedule.currentExecutionCount + 1
            )
        )
        // The task returned by the lifecycle manager, not ran, is the one evaluated next.
        val ready = lifecycle.enqueueReadyTask(withNextExecutionTime(ran))
        if (!ready.schedule.manualExecution) {
            evaluate(ready, false)
        }
    }

    /**
     * The next execution time: the initial delay after the task was added for the first run; then,
     * in a fixed window, the next whole period from that start, and in a rolling window one period
     * after the last run.
     */
    private fun withNextExecutionTime(item: ItemModel): ItemModel {
        val s = item.schedule
        // -1 means the add time is not set yet: now becomes the add time and is saved with the
        // item.
        val added = if (s.timeAddedInMillis > -1) s.timeAddedInMillis else System.currentTimeMillis()
        val next = when {
            // Example: added 1000, initial delay 500, period 3000: the first run is at 1500, and a
            // fixed window after 2 runs gives 1000 + 500 + 2 × 3000 = 7500.
            s.currentExecutionCount == 0 -> added + s.initialDelayInMillis
            s.scheduleType == ScheduleType.FIXED_WINDOW ->
                added + s.initialDelayInMillis + s.currentExecutionCount * s.repeatPeriodInMillis
            else -> maxOf(s.lastSuccessfulExecutionTime, s.startingExecutionTime, added) + s.repeatPeriodInMillis
        }
        return item.copy(schedule = s.copy(timeAddedInMillis = added, scheduleExecutionTime = next))
    }

    /** A trigger source fired: the tasks waiting for triggers are evaluated again. */
    override fun onEvent(trigger: Trigger?) {
        for (item in store.getTasks()) {
            // Every waiting task is evaluated again, whatever trigger fired.
            if (item.state == TaskState.WAITING_FOR_TRIGGERS) {
                evaluate(item, false)
            }
        }
    }

    override fun onTaskStarted(item: ItemModel) {
        // A task that has started no longer waits on a wake-up.
        store.saveTask(item.copy(isScheduledInPipeline = false))
    }

    override fun onTaskCompleted(item: ItemModel, id: Int, completionStatus: Boolean) {}

    override fun onTaskStopped(item: ItemModel) {}

    private companion object {
        /**
         * The default when no secondary listener is given; it ignores every event.
         */
        val NO_LISTENER = object : TaskListener {
            override fun onTaskStarted(item: ItemModel) {}
            override fun onTaskCompleted(item: ItemModel, id: Int, completionStatus: Boolean) {}
            override fun onTaskStopped(item: ItemModel) {}
        }
    }
}
