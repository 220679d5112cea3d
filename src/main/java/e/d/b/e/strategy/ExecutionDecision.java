/*
 * Outcomes that ExecutionDecider returns when it evaluates a task.
 */
package e.d.b.e.strategy;

public enum ExecutionDecision {
    EXECUTE_IMMEDIATELY,
    EXECUTE_IMMEDIATELY_IGNORE_DELAY,
    EXECUTE_LATER,
    WAITING_FOR_TRIGGERS,
    SCHEDULE,
    DO_NOTHING,
    DO_NOT_HAVE_CONSENT
}
