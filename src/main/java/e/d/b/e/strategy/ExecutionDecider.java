/*
 * Decides what to do with a task item by running a fixed series of gates under one lock.
 * evaluateTask returns DO_NOTHING when the config is disabled, the task is blocked or throttled, a
 * job with its id exists, its schedule evaluator says skip, or a backed-off item meets a set
 * running flag; missing required consent yields DO_NOT_HAVE_CONSENT. After that, scheduler
 * requests go straight to trigger and delay checks. Other calls first hand slow schedules to the
 * scheduler and apply the back-off window. Trigger matching and the ready check then pick
 * immediate, ignore-delay, later or waiting.
 */
package e.d.b.e.strategy;

import e.d.b.d.monitor.RunningFlag;
import app.sdk.core.domain.repository.ConfigRepository;
import app.sdk.core.engine.data.ConfigSource;
import app.sdk.core.engine.data.ConfigTimer;
import app.sdk.core.engine.data.RunningJobsProvider;
import app.sdk.core.domain.repository.SdkSettings;
import app.sdk.core.engine.data.TaskBlocker;
import app.sdk.core.engine.job.JobInfo;
import e.d.b.e.schedule.Schedule;
import app.sdk.core.engine.schedule.ScheduleEvaluatorFactory;
import app.config.callback.TriggerMatcher;

public final class ExecutionDecider {
    public final TriggerMatcher triggerChecker;
    public final ConfigSource throttle;
    public final TaskBlocker stateChecker;
    public final ConfigTimer timeoutPolicy;
    public final SchedulerContext triggerContext;
    public final RunningJobsProvider runningJobs;
    public final SdkSettings consentChecker;
    public final ConfigRepository configRepository;
    public final ScheduleEvaluatorFactory scheduleEvaluators;
    public final RunningFlag flagHolder;

    /**
     * Monitor for evaluateTask, so evaluations run one at a time.
     */
    public final Object lock = new Object();

    public ExecutionDecider(
            TriggerMatcher triggerChecker,
            ConfigSource throttle,
            TaskBlocker stateChecker,
            ConfigTimer timeoutPolicy,
            SchedulerContext triggerContext,
            RunningJobsProvider runningJobs,
            SdkSettings consentChecker,
            ConfigRepository configRepository,
            ScheduleEvaluatorFactory scheduleEvaluators,
            RunningFlag flagHolder) {
        this.triggerChecker = triggerChecker;
        this.throttle = throttle;
        this.stateChecker = stateChecker;
        this.timeoutPolicy = timeoutPolicy;
        this.triggerContext = triggerContext;
        this.runningJobs = runningJobs;
        this.consentChecker = consentChecker;
        this.configRepository = configRepository;
        this.scheduleEvaluators = scheduleEvaluators;
        this.flagHolder = flagHolder;
    }

    /**
     * Returns the inverse of allowed, so true means back-off holds the item back; without back-off
     * it is always false.
     */
    public final boolean isPeriodicWindowOpen(ItemModel item) {
        if (item.schedule.backoffEnabled) {
            SchedulerContext context = triggerContext;
            // A context without a timeout handler ends the call with a NullPointerException.
            if (context.timeoutHandler == null) {
                throw null;
            }
            long now = System.currentTimeMillis();
            boolean connected = context.networkCheck.isNetworkConnected();
            boolean manual = context.triggerProvider.isTriggered();
            boolean allowed;
            // A start time of -1 or less leaves allowed false, so the item is held back.
            if (item.schedule.startingExecutionTime > -1L) {
                // For example, an elapsed time of 50h (180,000,000 ms) is below 72h but not below
                // 42h, so only a network connection is needed.
                long elapsed = now - item.schedule.startingExecutionTime;
                // Since the first execution: 12h-42h needs network and trigger, 42h-72h needs network, 72h and more is allowed.
                if ((259_200_000L > elapsed || Long.MAX_VALUE < elapsed)) {
                    if ((151_200_000L > elapsed || 259_200_000L <= elapsed)) {
                        if (43_200_000L > elapsed || 151_200_000L <= elapsed) {
                            allowed = false;
                        } else {
                            allowed = connected && manual;
                        }
                    } else {
                        allowed = connected;
                    }
                } else {
                    allowed = true;
                }
            } else {
                allowed = false;
            }
            return !allowed;
        }
        return false;
    }

    /**
     * For example, a second run (count 1) with a repeat period of 0 and no back-off is ready once
     * every trigger matches. A non-zero delay is ready only when the state is
     * WAITING_FOR_TRIGGERS.
     */
    public final boolean isReadyToRun(ItemModel item) {
        // Initial delay for the first run, repeat period afterwards.
        long delayOrRepeat;
        Schedule schedule = item.schedule;
        int count = schedule.currentExecutionCount;
        if (count == 0) {
            delayOrRepeat = schedule.initialDelayInMillis;
        } else {
            delayOrRepeat = schedule.repeatPeriodInMillis;
        }

        // Ready if the delay is 0 or the task waits for triggers, it is not backed off and all triggers match.
        if ((delayOrRepeat == 0L) || (item.state == TaskState.WAITING_FOR_TRIGGERS)) {
            return !item.schedule.backoffEnabled && triggerChecker.matches(item);
        }
        return false;
    }

    public final boolean hasShortDelays(ItemModel item) {
        // Both the initial delay and the repeat period are under 30 seconds.
        Schedule schedule = item.schedule;
        // For example, a 10,000 ms initial delay with a 60,000 ms repeat period gives false.
        if (schedule.initialDelayInMillis < 30000L && schedule.repeatPeriodInMillis < 30000L) {
            return true;
        }
        return false;
    }

    /**
     * Milliseconds from now until scheduleExecutionTime, negative once that time has passed. The
     * call throws a NullPointerException when timeoutPolicy is null.
     */
    public final long getTimeUntilDeadline(ItemModel item) {
        long deadline = item.schedule.scheduleExecutionTime;
        if (timeoutPolicy == null) {
            throw null;
        }
        long now = System.currentTimeMillis();
        return deadline - now;
    }

    /**
     * Decision used for scheduler requests: triggers first, then ignoreDelay, then isReadyToRun
     * chooses between immediate and later.
     */
    public final ExecutionDecision determineExecution(
            ItemModel item,
            boolean ignoreDelay) {

        // First check initial trigger state
        if (!triggerChecker.matches(item)) {
            return ExecutionDecision.WAITING_FOR_TRIGGERS;
        }

        if (triggerChecker.matches(item) && ignoreDelay) {
            return ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY;
        }

        if (isReadyToRun(item)) {
            getTimeUntilDeadline(item);
            return ExecutionDecision.EXECUTE_IMMEDIATELY;
        } else {
            getTimeUntilDeadline(item);
            return ExecutionDecision.EXECUTE_LATER;
        }
    }

    /**
     * When schedulerRequested is true, the slow-schedule and back-off steps are skipped and
     * determineExecution decides.
     */
    public final ExecutionDecision evaluateTask(
            ItemModel item,
            boolean schedulerRequested) {
        synchronized (lock) {

            // The evaluator is looked up from the item's schedule. ignoreDelay feeds both the
            // slow-schedule test and the final decision.
            boolean ignoreDelay = scheduleEvaluators.forSchedule(item.schedule).shouldIgnoreDelay(item.schedule);
            if (!configRepository.isEnabled()) {
                return ExecutionDecision.DO_NOTHING;
            }
            if (stateChecker.isBlocked(item.id)) {
                return ExecutionDecision.DO_NOTHING;
            }

            if (throttle.isThrottled(item)) {
                return ExecutionDecision.DO_NOTHING;
            }

            // Consent is checked only for schedules that require it. A required but missing
            // consent goes to the else branch and returns DO_NOT_HAVE_CONSENT.
            if (!item.schedule.consentRequired || consentChecker.isConsentGiven()) {

                // Skip when a job with this task's id already exists
                for (JobInfo job : runningJobs.getJobs()) {
                    if (item.id == job.getTaskId()) {
                        return ExecutionDecision.DO_NOTHING;
                    }
                }

                if (scheduleEvaluators.forSchedule(item.schedule).shouldSkip(item.schedule)) {
                    return ExecutionDecision.DO_NOTHING;
                }

                // A backed-off item is skipped while the shared running flag is set.
                // TaskLifecycleManager calls reset on this flag when it handles a backed-off item.
                boolean running = flagHolder.running.get();
                boolean isBackoff = item.backoff;
                if (isBackoff && running) {
                    return ExecutionDecision.DO_NOTHING;
                }

                if (schedulerRequested) {
                    return determineExecution(item, ignoreDelay);
                }

                // For example, ignoreDelay false with a 60,000 ms repeat period is slow, while a
                // 10,000 ms initial delay with a 20,000 ms repeat period continues below.
                boolean slow = !ignoreDelay && !hasShortDelays(item);
                if (slow) { // neither immediate nor short delays: hand over to the scheduler
                    hasShortDelays(item);
                    // An item that has a start time and is flagged recovered gets DO_NOTHING
                    // instead of SCHEDULE.
                    boolean recovered = item.schedule.startingExecutionTime > -1 && item.recovered;
                    if (recovered) {
                        return ExecutionDecision.DO_NOTHING;
                    }
                    return ExecutionDecision.SCHEDULE;
                }

                // Back-off: skip until enough time has passed since the first execution.
                if (isPeriodicWindowOpen(item)) {
                    return ExecutionDecision.DO_NOTHING;
                }

                // Wait until all triggers match
                if (!triggerChecker.matches(item)) {
                    return ExecutionDecision.WAITING_FOR_TRIGGERS;
                }

                if (triggerChecker.matches(item) && ignoreDelay) {
                    return ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY;
                }

                // As in determineExecution, the result here depends only on isReadyToRun.
                if (isReadyToRun(item)) {
                    getTimeUntilDeadline(item);
                    return ExecutionDecision.EXECUTE_IMMEDIATELY;
                } else {
                    getTimeUntilDeadline(item);
                    return ExecutionDecision.EXECUTE_LATER;
                }

            } else {
                return ExecutionDecision.DO_NOT_HAVE_CONSENT;
            }
        }
    }
}
