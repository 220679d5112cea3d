package sdk.monitoring.core.domain.service;

import app.config.model.LocationFix;
import app.trigger.Trigger;

/**
 * A set of registrations that are called back when the controller's event happens: onTrigger for a
 * Callback, onLocation with the new fix for a LocationCallback. Callers lock on the controller.
 */
public interface ListenerController {
    /** Adds the registration; false when it was already there. */
    boolean add(Trigger registration);

    /**
     * Calling contains and then add is atomic only while the caller holds the controller's lock,
     * as the class comment requires.
     */
    boolean contains(Trigger registration);

    /** Removes the registration; false when it was not there. */
    boolean remove(Trigger registration);

    /** The last fix delivered, or null before the first one. */
    LocationFix getLastLocation();

    interface Callback {
        void onTrigger();
    }

    interface LocationCallback {
        void onLocation(LocationFix location);
    }
}
