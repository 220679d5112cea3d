package app.config.callback;

import app.sdk.core.device.trigger.TriggerType;

/**
 * A trigger of one TriggerType: triggered while its device condition holds; its state tracker tells
 * the engine when that condition may have changed.
 */
public final class StateTrigger extends Trigger {
    /**
     * Asked afresh on every isTriggered call, so it must read the current device state.
     */
    public interface Condition {
        boolean holds();
    }

    private final TriggerType triggerType;
    private final Condition condition;

    public StateTrigger(TriggerType triggerType, app.trigger.Trigger stateTracker, Condition condition) {
        super(stateTracker);
        this.triggerType = triggerType;
        this.condition = condition;
    }

    @Override
    public TriggerType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        // Nothing is cached, so two calls in a row can give different answers.
        return condition.holds();
    }
}
