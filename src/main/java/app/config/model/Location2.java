package app.config.model;

/**
 * A location fix as the location listeners receive it. Either coordinate may be missing (null).
 */
public final class Location2 {

    public final Double latitude;

    public final Double longitude;

    public Location2(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "Location2(latitude=" + latitude + ", longitude=" + longitude + ")";
    }
}
