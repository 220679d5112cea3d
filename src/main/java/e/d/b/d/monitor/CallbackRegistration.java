/*
 * Connects one listener to a shared ListenerController. Setting a non-null listener adds this
 * registration, setting null removes it, and each controller trigger notifies the listener.
 * Register and unregister lock on the controller, so the contains check and the add or remove
 * happen as one step.
 */
package e.d.b.d.monitor;

import app.config.callback.ListenerHolder;
import sdk.monitoring.core.domain.service.ListenerController;

public final class CallbackRegistration extends RegistrationBase implements ListenerController.Callback {
    public ListenerHolder.Listener currentCallback;

    public CallbackRegistration(ListenerController controller) {
        super(controller);
    }

    @Override
    public void setListener(ListenerHolder.Listener listener) {
        this.currentCallback = listener;
        if (this.currentCallback == null) {
            unregister();
        } else {
            register();
        }
    }

    @Override
    public void onTrigger() {
        notifyListener();
    }

    @Override
    public ListenerHolder.Listener getListener() {
        return this.currentCallback;
    }

    public final void register() {
        synchronized (this.controller) {
            // The contains check stops a repeated register call from adding this registration
            // twice.
            if (!this.controller.contains(this)) {
                this.controller.add(this);
            }
        }
    }

    public final void unregister() {
        synchronized (this.controller) {
            if (this.controller.contains(this)) {
                this.controller.remove(this);
            }
        }
    }
}
