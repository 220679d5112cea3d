package app.sdk.core.engine.schedule;

import e.d.b.e.schedule.Schedule;

/**
 * Judges a schedule of one ScheduleType.
 */
public interface ScheduleEvaluator {
    /** True when the task runs at once, whatever its delays (a manual task). */
    boolean shouldIgnoreDelay(Schedule schedule);

    /** True when the task must not run any more. */
    boolean shouldSkip(Schedule schedule);
}
