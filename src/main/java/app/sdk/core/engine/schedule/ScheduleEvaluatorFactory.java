package app.sdk.core.engine.schedule;

import e.d.b.e.schedule.Schedule;
import e.d.b.e.schedule.ScheduleType;

/**
 * Gives the evaluator for a schedule's ScheduleType. A manual schedule runs on request: its delays
 * are ignored and it is never used up. Otherwise a repeat count of -1 repeats without end, and a
 * count n >= 0 allows the first run plus n repeats. A fixed window schedule is also used up once
 * its last window (added time + initial delay + (n + 1) periods) has passed; a rolling window
 * moves with each run and has no such end.
 */
public final class ScheduleEvaluatorFactory {
    /**
     * Both evaluators are stateless, so one shared instance of each serves every schedule.
     */
    private final ScheduleEvaluator rollingWindow = new CountEvaluator();
    private final ScheduleEvaluator fixedWindow = new FixedWindowEvaluator();

    public ScheduleEvaluator forSchedule(Schedule schedule) {
        // Every type other than ROLLING_WINDOW, including any added later, gets the fixed window
        // rules.
        return schedule.scheduleType == ScheduleType.ROLLING_WINDOW ? rollingWindow : fixedWindow;
    }

    static class CountEvaluator implements ScheduleEvaluator {
        @Override
        public boolean shouldIgnoreDelay(Schedule schedule) {
            return schedule.manualExecution;
        }

        @Override
        public boolean shouldSkip(Schedule schedule) {
            if (schedule.manualExecution || schedule.repeatCount == -1) {
                return false;
            }
            // Example: with a repeat count of 2, runs go on while the count is at most 2 and stop
            // once it reaches 3, which is the first run plus 2 repeats.
            return schedule.currentExecutionCount > schedule.repeatCount;
        }
    }

    static final class FixedWindowEvaluator extends CountEvaluator {
        @Override
        public boolean shouldSkip(Schedule schedule) {
            // The count limit applies first, so a schedule used up by count stops even inside its
            // window.
            if (super.shouldSkip(schedule)) {
                return true;
            }
            // Without an added time or a positive period there is no window end to compute, so
            // only the count limit applies.
            if (schedule.manualExecution || schedule.repeatCount == -1
                    || schedule.timeAddedInMillis < 0 || schedule.repeatPeriodInMillis <= 0) {
                return false;
            }
            // The 1L makes the product long, so a large count or period cannot overflow int.
            // Example: added 0, delay 1000, period 60000, count 2 gives an end of 181000.
            long lastWindowEnd = schedule.timeAddedInMillis + schedule.initialDelayInMillis
                    + (schedule.repeatCount + 1L) * schedule.repeatPeriodInMillis;
            return System.currentTimeMillis() >= lastWindowEnd;
        }
    }
}
