/*
 * Connects StateRegistry location-state events to one listener. A non-null listener registers this
 * callback with the registry and null unregisters it. Every state change notifies the listener,
 * whatever the new enabled value is.
 */
package e.d.b.d.monitor;

import app.trigger.Trigger;
import app.config.callback.ListenerHolder;
import sdk.monitoring.core.domain.model.LocationStateEvent;
import sdk.monitoring.core.domain.service.StateRegistry;

public final class StateChangeCallback extends Trigger implements StateRegistry.Callback {
    public ListenerHolder.Listener currentCallback;
    public final StateRegistry registry;

    public StateChangeCallback(StateRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void setListener(ListenerHolder.Listener listener) {
        this.currentCallback = listener;
        // Unlike CallbackRegistration, there is no contains check here. Each non-null set calls
        // register again, and each null set calls unregister.
        if (this.currentCallback == null) {
            this.registry.unregister(this);
        } else {
            this.registry.register(this);
        }
    }

    @Override
    public ListenerHolder.Listener getListener() {
        return this.currentCallback;
    }

    @Override // StateRegistry.Callback
    public void onStateChanged(LocationStateEvent event) {
        new StringBuilder().append("Location enabled state changed to ").append(event.enabled).toString();
        notifyListener();
    }
}
