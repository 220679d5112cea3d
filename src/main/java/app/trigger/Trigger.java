package app.trigger;

import app.config.callback.ListenerHolder;

/**
 * A trigger source: a device-state tracker that tells its listener when the state may have changed.
 * Subclasses may keep their own listener field by overriding getListener/setListener.
 */
public class Trigger {
    private ListenerHolder.Listener listener;

    public Trigger() {
    }

    public void setListener(ListenerHolder.Listener listener) {
        this.listener = listener;
    }

    public ListenerHolder.Listener getListener() {
        return this.listener;
    }

    /**
     * Reads the listener through getListener(), so subclasses that keep their own field are heard.
     */
    public final void notifyListener() {
        ListenerHolder.Listener current = getListener();
        if (current != null) {
            // Passes this trigger itself, so one listener can serve several triggers and tell them
            // apart.
            current.onEvent(this);
        }
    }

    /**
     * The tracked state may have changed: the listener re-checks it.
     */
    public void refresh() {
        // The base version reads no state and only notifies.
        notifyListener();
    }
}
