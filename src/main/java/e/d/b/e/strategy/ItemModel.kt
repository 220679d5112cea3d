package e.d.b.e.strategy

import app.config.callback.Trigger
import e.d.b.e.schedule.Schedule

/**
 * One scheduled task: a config task entry mapped by the item mapper, or a row of the task table.
 * backoff is the task's network-intensive flag (is_network_intensive), isScheduledInPipeline says a
 * wake-up is already set for it, and recovered marks a task read back from storage (not stored).
 * The trigger name lists keep the configured names, also those no TriggerType knows.
 */
data class ItemModel(
    @JvmField val id: Long,
    @JvmField val name: String,
    @JvmField val dataEndpoint: String?,
    @JvmField val schedule: Schedule,
    @JvmField val jobs: List<String>,
    @JvmField val triggers: List<Trigger>,
    @JvmField val interruptionTriggers: List<Trigger>,
    @JvmField val executionTriggerNames: List<String>,
    @JvmField val interruptionTriggerNames: List<String>,
    @JvmField val rescheduleOnFailFromThisTaskOnwards: String?,
    @JvmField var state: TaskState,
    @JvmField val backoff: Boolean,
    @JvmField val isScheduledInPipeline: Boolean,
    @JvmField val recovered: Boolean,
    @JvmField val tag: String? = null
) {
    fun getTaskName(): String = name

    /**
     * Arguments whose bit is set are ignored, so Java callers can pass zero, false or null for
     * them.
     */
    companion object {
        /**
         * The Java form of copy with defaults: each set bit i of mask keeps the source's value for
         * parameter i + 1 (id is parameter 1); a clear bit takes the value passed here.
         */
        @JvmStatic
        fun copy(
            src: ItemModel,
            id: Long,
            name: String?,
            dataEndpoint: String?,
            schedule: Schedule?,
            jobs: List<String>?,
            triggers: List<Trigger>?,
            interruptionTriggers: List<Trigger>?,
            executionTriggerNames: List<String>?,
            interruptionTriggerNames: List<String>?,
            rescheduleOnFailFromThisTaskOnwards: String?,
            state: TaskState?,
            backoff: Boolean,
            isScheduledInPipeline: Boolean,
            recovered: Boolean,
            tag: String?,
            mask: Int
        ): ItemModel {
            // For example, mask 0x7BFF sets every bit except 10, so the copy differs from src only
            // in state. Bits above 14 are never read.
            fun keep(bit: Int) = mask and (1 shl bit) != 0
            // A clear bit for name, schedule, jobs, a trigger list or state needs a non-null
            // argument, or !! throws NullPointerException. The nullable fields take null as
            // passed.
            return ItemModel(
                if (keep(0)) src.id else id,
                if (keep(1)) src.name else name!!,
                if (keep(2)) src.dataEndpoint else dataEndpoint,
                if (keep(3)) src.schedule else schedule!!,
                if (keep(4)) src.jobs else jobs!!,
                if (keep(5)) src.triggers else triggers!!,
                if (keep(6)) src.interruptionTriggers else interruptionTriggers!!,
                if (keep(7)) src.executionTriggerNames else executionTriggerNames!!,
                if (keep(8)) src.interruptionTriggerNames else interruptionTriggerNames!!,
                if (keep(9)) src.rescheduleOnFailFromThisTaskOnwards else rescheduleOnFailFromThisTaskOnwards,
                if (keep(10)) src.state else state!!,
                if (keep(11)) src.backoff else backoff,
                if (keep(12)) src.isScheduledInPipeline else isScheduledInPipeline,
                if (keep(13)) src.recovered else recovered,
                if (keep(14)) src.tag else tag
            )
        }
    }
}
