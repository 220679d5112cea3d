/*
 * Immutable holder for five long location settings, built by LocationConfigConverter.fromJson and
 * written out by its toJson. equals and hashCode compare all five fields, so configs parsed from
 * equal values compare equal and can serve as hash keys. toString lists each field by name.
 */
package app.config.model;

/**
 * Data structure for location-based configuration properties.
 */
public final class LocationConfig {

    /** Time, in ms, over which location is considered fresh. */
    public final long freshnessTimeInMillis;

    /** Update interval, in ms, for location tracking. */
    public final long updateIntervalMillis;

    /** Distance, in meters, used for location freshness. */
    public final long distanceFreshnessInMeters;

    /** Time, in ms, to wait for a new location. */
    public final long newLocationTimeoutInMillis;

    /** Time, in ms, to wait for a new location in the foreground. */
    public final long newLocationForegroundTimeoutInMillis;

    /**
     * The constructor does not validate anything: zero or negative values are stored as given, and
     * any defaults come from the converter, not from here.
     */
    public LocationConfig(
            long freshnessTimeInMillis,
            long updateIntervalMillis,
            long distanceFreshnessInMeters,
            long newLocationTimeoutInMillis,
            long newLocationForegroundTimeoutInMillis) {
        this.freshnessTimeInMillis = freshnessTimeInMillis;
        this.updateIntervalMillis = updateIntervalMillis;
        this.distanceFreshnessInMeters = distanceFreshnessInMeters;
        this.newLocationTimeoutInMillis = newLocationTimeoutInMillis;
        this.newLocationForegroundTimeoutInMillis = newLocationForegroundTimeoutInMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof rejects null, and because the class is final it also rejects every other
        // type, so equality stays symmetric.
        if (!(o instanceof LocationConfig)) return false;

        LocationConfig that = (LocationConfig) o;

        if (freshnessTimeInMillis != that.freshnessTimeInMillis) return false;
        if (updateIntervalMillis != that.updateIntervalMillis) return false;
        if (distanceFreshnessInMeters != that.distanceFreshnessInMeters) return false;
        if (newLocationTimeoutInMillis != that.newLocationTimeoutInMillis) return false;
        return newLocationForegroundTimeoutInMillis == that.newLocationForegroundTimeoutInMillis;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high and low 32 bits, the same result as
        // Long.hashCode. For example, 600000 has zero high bits, so it contributes 600000
        // unchanged. The fields are combined with the multiplier 31 in declaration order, and the
        // hash matches equals.
        int result = (int) (freshnessTimeInMillis ^ (freshnessTimeInMillis >>> 32));
        result = 31 * result + (int) (updateIntervalMillis ^ (updateIntervalMillis >>> 32));
        result = 31 * result + (int) (distanceFreshnessInMeters ^ (distanceFreshnessInMeters >>> 32));
        result = 31 * result + (int) (newLocationTimeoutInMillis ^ (newLocationTimeoutInMillis >>> 32));
        result = 31 * result + (int) (newLocationForegroundTimeoutInMillis ^ (newLocationForegroundTimeoutInMillis >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Prints every field as name=value, in declaration order.
        return "LocationConfig(freshnessTimeInMillis=" + freshnessTimeInMillis + ", updateIntervalMillis=" + updateIntervalMillis + ", distanceFreshnessInMeters=" + distanceFreshnessInMeters + ", newLocationTimeoutInMillis=" + newLocationTimeoutInMillis + ", newLocationForegroundTimeoutInMillis=" + newLocationForegroundTimeoutInMillis + ")";
    }
}
