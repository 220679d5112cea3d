package sdk.monitoring.core.domain.model;

/**
 * Tells that location was switched on or off.
 */
public final class LocationStateEvent {
    public final boolean enabled;

    public LocationStateEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
