package e.d.b.d.monitor;

/**
 * The device clock, as text for request parameters.
 */
public class TimeProvider {
    /** The current device time in milliseconds since the epoch. */
    public String currentTime() {
        // Wall-clock time, so it jumps when the device clock is changed.
        return String.valueOf(System.currentTimeMillis());
    }
}
