/*
 * Abstract condition with a type, a current fired state and a tracker that callers attach
 * listeners to.
 */
package app.config.callback;

import app.sdk.core.device.trigger.TriggerType;

public abstract class Trigger {
    public final app.trigger.Trigger stateTracker;

    public abstract TriggerType getTriggerType();
    public abstract boolean isTriggered();

    public Trigger(app.trigger.Trigger stateTracker) {
        this.stateTracker = stateTracker;
    }

    /**
     * Triggers of the same type share one key.
     */
    public final long getKeyHash() {
        return this.getTriggerType().name().hashCode();
    }
}
