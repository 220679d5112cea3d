package sdk.monitoring.core.domain.location;

import app.config.model.LocationFix;
import app.config.model.LocationConfig;

/**
 * Decides whether a location fix is usable, under the current location config.
 */
public interface DistanceFilter {
    /** The location config in force, or null when there is none. */
    LocationConfig getConfig();

    /**
     * Whether the fix passes depends on getConfig(), which may be null.
     */
    boolean accept(LocationFix location);
}
