/*
 * Passes location fixes from a ListenerController on to one listener only after a distance check
 * and a filter check. setListener adds this registration to the controller or removes it.
 * onLocation compares each new fix with the controller's last known fix. It uses the freshness
 * distance from the DistanceFilter's config and the filter's own accept decision.
 */
package e.d.b.d.monitor;

import android.location.Location;

import app.config.callback.ListenerHolder;
import sdk.monitoring.core.domain.location.DistanceFilter;
import app.config.model.LocationFix;
import app.config.model.LocationConfig;
import sdk.monitoring.core.domain.service.ListenerController;

public final class DistanceFilterRegistration extends RegistrationBase implements ListenerController.LocationCallback {
    public ListenerHolder.Listener currentCallback;
    public final DistanceFilter distanceFilter;

    public DistanceFilterRegistration(ListenerController controller, DistanceFilter distanceFilter) {
        super(controller);
        this.distanceFilter = distanceFilter;
    }

    // Notifies when there is no previous location, or when the new one is far enough away and accepted by the filter
    @Override // ListenerController.LocationCallback
    public void onLocation(LocationFix location) {
        // When the controller has no last fix, the listener is notified straight away, with no
        // distance or filter check.
        if (this.controller.getLastLocation() != null) {
            LocationFix lastKnownLocation = this.controller.getLastLocation();
            boolean farEnough = true;
            if (lastKnownLocation != null) {
                Double latitude = lastKnownLocation.latitude;
                float distance;
                // If any of the four coordinates is null, the distance becomes -1. That fails
                // every threshold, including the 0 used when config is null, so no notification
                // follows.
                if (latitude != null && lastKnownLocation.longitude != null && location.latitude != null && location.longitude != null) {
                    float[] results = new float[1];
                    // distanceBetween writes the distance in metres into results[0].
                    Location.distanceBetween(latitude, lastKnownLocation.longitude, location.latitude, location.longitude, results);
                    distance = results[0];
                } else {
                    distance = -1.0f;
                }
                LocationConfig config = this.distanceFilter.getConfig();
                // Example: a fix 120 m away with a threshold of 100 counts as far enough; one 80 m
                // away does not.
                if (!(distance >= (config != null ? config.distanceFreshnessInMeters : 0L))) {
                    farEnough = false;
                }
            }
            // accept is evaluated before the combined check, so it runs even when the fix is too
            // close.
            boolean accept = this.distanceFilter.accept(location);
            if (farEnough && accept) {
                notifyListener();
            }
        } else {
            notifyListener();
        }
    }

    @Override
    public ListenerHolder.Listener getListener() {
        return this.currentCallback;
    }

    @Override
    public void setListener(ListenerHolder.Listener listener) {
        this.currentCallback = listener;
        if (this.currentCallback == null) {
            // With a null listener, a registration the controller holds is dropped from it.
            if (this.controller.contains(this)) {
                this.controller.remove(this);
            }
        } else if (!this.controller.add(this)) {
            this.controller.contains(this);
        }
    }
}
