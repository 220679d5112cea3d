/*
 * An abstract Trigger base that gives subclasses a final ListenerController to add themselves to
 * and remove themselves from.
 */
package e.d.b.d.monitor;

import app.trigger.Trigger;
import sdk.monitoring.core.domain.service.ListenerController;

public abstract class RegistrationBase extends Trigger {
    public final ListenerController controller;

    public RegistrationBase(ListenerController controller) {
        this.controller = controller;
    }
}
