/*
 * Checks an item's triggers in order and answers true only if each one reports triggered; an item
 * with no triggers matches.
 */
package app.config.callback;

import e.d.b.e.strategy.ItemModel;

public final class TriggerMatcher {

    public final boolean matches(ItemModel item) {
        for (Trigger trigger : item.triggers) {
            trigger.isTriggered();
            boolean isOk = trigger.isTriggered();
            if (!isOk) {
                return false;
            }
        }
        return true;
    }
}
