package app.sdk.core.domain.repository;

import app.sdk.core.domain.model.DeviceLocation;

/**
 * The device location: the last known fix and updates on request.
 */
public interface LocationRepository {
    /**
     * AndroidLocationRepository calls this on the main thread.
     */
    interface LocationListener {
        void onLocationUpdated(DeviceLocation location);
    }

    /**
     * Safe to call more than once; the Android implementation calls it itself before each use.
     */
    void prepare();

    /** The last known fix, or null when there is none. */
    DeviceLocation getLastLocation();

    void addListener(LocationListener listener);

    void removeListener(LocationListener listener);

    /**
     * Returns at once; the fix, if any, arrives later through the listeners.
     */
    void requestLocationUpdate();
}
