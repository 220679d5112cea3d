package sdk.monitoring.core.domain.service;

import sdk.monitoring.core.domain.model.LocationStateEvent;

/**
 * Calls its registered callbacks when the location providers are switched on or off.
 */
public interface StateRegistry {
    void register(Callback callback);

    /**
     * Unregister each callback that was registered, or it keeps being called on every provider
     * switch.
     */
    void unregister(Callback callback);

    interface Callback {
        void onStateChanged(LocationStateEvent event);
    }
}
