package app.sdk.core.domain.db.entities;

import e.d.b.e.schedule.ScheduleType;
import sdk.monitoring.core.domain.database.entity.TaskInfo;

/**
 * Row form of a scheduled task (JobTable): trigger and job lists as comma-separated names, state as
 * the TaskState name.
 */
public final class TaskEntity extends TaskInfo {
    public final long id;
    public final String name;
    public final String dataEndpoint;
    /**
     * Comma-separated TriggerType names, such as "WIFI_ON,POWER_CONNECTED".
     */
    public final String executeTriggers;
    public final String interruptionTriggers;
    public final long initialDelay;
    public final long repeatPeriod;
    public final long spacingDelayInMillis;
    public final int repeatCount;
    public final String jobs;
    public final ScheduleType scheduleType;
    public final long addedTime;
    public final long startingExecuteTime;
    public final long lastSuccessfulExecuteTime;
    public final long scheduleTime;
    public final int currentExecuteCount;
    /**
     * Stored as the name, so renaming a TaskState constant leaves old rows naming a state that no
     * longer exists.
     */
    public final String state;
    public final boolean backoffEnabled;
    public final boolean rescheduleForTriggers;
    public final boolean manualExecution;
    public final boolean consentRequired;
    public final boolean isScheduledInPipeline;
    public final boolean isNetworkIntensive;
    public final String rescheduleOnFailFromThisTaskOnwards;

    /**
     * The 24 arguments follow field order. Neighbours of the same type, such as the long delays or
     * the booleans, can be swapped without a compile error.
     */
    public TaskEntity(long id, String name, String dataEndpoint, String executeTriggers, String interruptionTriggers,
                      long initialDelay, long repeatPeriod, long spacingDelayInMillis, int repeatCount, String jobs,
                      ScheduleType scheduleType, long addedTime, long startingExecuteTime, long lastSuccessfulExecuteTime,
                      long scheduleTime, int currentExecuteCount, String state, boolean backoffEnabled,
                      boolean rescheduleForTriggers, boolean manualExecution, boolean consentRequired,
                      boolean isScheduledInPipeline, boolean isNetworkIntensive, String rescheduleOnFailFromThisTaskOnwards) {
        this.id = id;
        this.name = name;
        this.dataEndpoint = dataEndpoint;
        this.executeTriggers = executeTriggers;
        this.interruptionTriggers = interruptionTriggers;
        this.initialDelay = initialDelay;
        this.repeatPeriod = repeatPeriod;
        this.spacingDelayInMillis = spacingDelayInMillis;
        this.repeatCount = repeatCount;
        this.jobs = jobs;
        this.scheduleType = scheduleType;
        this.addedTime = addedTime;
        this.startingExecuteTime = startingExecuteTime;
        this.lastSuccessfulExecuteTime = lastSuccessfulExecuteTime;
        this.scheduleTime = scheduleTime;
        this.currentExecuteCount = currentExecuteCount;
        this.state = state;
        this.backoffEnabled = backoffEnabled;
        this.rescheduleForTriggers = rescheduleForTriggers;
        this.manualExecution = manualExecution;
        this.consentRequired = consentRequired;
        this.isScheduledInPipeline = isScheduledInPipeline;
        this.isNetworkIntensive = isNetworkIntensive;
        this.rescheduleOnFailFromThisTaskOnwards = rescheduleOnFailFromThisTaskOnwards;
    }
}
