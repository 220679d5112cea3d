package app.config.model;

/**
 * A location fix as the location listeners receive it. Either coordinate may be missing (null).
 */
public final class LocationFix {

    /**
     * Boxed, so a missing coordinate is null rather than 0.0, which is a real position.
     */
    public final Double latitude;

    public final Double longitude;

    public LocationFix(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LocationFix(latitude=" + latitude + ", longitude=" + longitude + ")";
    }
}
