package app.config.model;

import java.util.Objects;

/**
 * Data structure for the speed test section ("speedtest"): ping, download and upload settings and
 * the nested server selection (test_config).
 */
public final class SpeedTestConfig {

    public final int downloadDurationBg;

    public final int downloadDurationFg;

    public final int downloadThreads;

    /** Null when the config gives no threshold. */
    public final Long downloadThresholdInKilobytes;

    public final int downloadTimeout;

    public final int numPings;

    public final int pingMaxDuration;

    public final int pingTimeout;

    public final long pingWaitTime;

    public final int uploadDurationBg;

    public final int uploadDurationFg;

    public final int uploadThreads;

    /** Null when the config gives no threshold. */
    public final Long uploadThresholdInKilobytes;

    public final int uploadTimeout;

    /** Server selection and the server lists. */
    public final TestConfig testConfig;

    /**
     * Many int parameters sit side by side, so swapping two still compiles. Keep call sites in the
     * order of this list.
     */
    public SpeedTestConfig(
            int downloadDurationBg,
            int downloadDurationFg,
            int downloadThreads,
            Long downloadThresholdInKilobytes,
            int downloadTimeout,
            int numPings,
            int pingMaxDuration,
            int pingTimeout,
            long pingWaitTime,
            int uploadDurationBg,
            int uploadDurationFg,
            int uploadThreads,
            Long uploadThresholdInKilobytes,
            int uploadTimeout,
            TestConfig testConfig) {
        this.downloadDurationBg = downloadDurationBg;
        this.downloadDurationFg = downloadDurationFg;
        this.downloadThreads = downloadThreads;
        this.downloadThresholdInKilobytes = downloadThresholdInKilobytes;
        this.downloadTimeout = downloadTimeout;
        this.numPings = numPings;
        this.pingMaxDuration = pingMaxDuration;
        this.pingTimeout = pingTimeout;
        this.pingWaitTime = pingWaitTime;
        this.uploadDurationBg = uploadDurationBg;
        this.uploadDurationFg = uploadDurationFg;
        this.uploadThreads = uploadThreads;
        this.uploadThresholdInKilobytes = uploadThresholdInKilobytes;
        this.uploadTimeout = uploadTimeout;
        this.testConfig = testConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SpeedTestConfig)) return false;
        SpeedTestConfig that = (SpeedTestConfig) o;
        // The thresholds are boxed Longs, so they go through Objects.equals. With ==, two equal
        // values above 127 could be different objects and compare unequal.
        return downloadDurationBg == that.downloadDurationBg
                && downloadDurationFg == that.downloadDurationFg
                && downloadThreads == that.downloadThreads
                && Objects.equals(downloadThresholdInKilobytes, that.downloadThresholdInKilobytes)
                && downloadTimeout == that.downloadTimeout
                && numPings == that.numPings
                && pingMaxDuration == that.pingMaxDuration
                && pingTimeout == that.pingTimeout
                && pingWaitTime == that.pingWaitTime
                && uploadDurationBg == that.uploadDurationBg
                && uploadDurationFg == that.uploadDurationFg
                && uploadThreads == that.uploadThreads
                && Objects.equals(uploadThresholdInKilobytes, that.uploadThresholdInKilobytes)
                && uploadTimeout == that.uploadTimeout
                && Objects.equals(testConfig, that.testConfig);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes every field; a null threshold or testConfig adds 0. Keep the field
        // set identical to equals.
        return Objects.hash(downloadDurationBg, downloadDurationFg, downloadThreads,
                downloadThresholdInKilobytes, downloadTimeout, numPings, pingMaxDuration, pingTimeout,
                pingWaitTime, uploadDurationBg, uploadDurationFg, uploadThreads,
                uploadThresholdInKilobytes, uploadTimeout, testConfig);
    }

    @Override
    public String toString() {
        // A null threshold or testConfig prints as "null".
        return "SpeedTestConfig(downloadDurationBg=" + downloadDurationBg + ", downloadDurationFg=" + downloadDurationFg + ", downloadThreads=" + downloadThreads + ", downloadThresholdInKilobytes=" + downloadThresholdInKilobytes + ", downloadTimeout=" + downloadTimeout + ", numPings=" + numPings + ", pingMaxDuration=" + pingMaxDuration + ", pingTimeout=" + pingTimeout + ", pingWaitTime=" + pingWaitTime + ", uploadDurationBg=" + uploadDurationBg + ", uploadDurationFg=" + uploadDurationFg + ", uploadThreads=" + uploadThreads + ", uploadThresholdInKilobytes=" + uploadThresholdInKilobytes + ", uploadTimeout=" + uploadTimeout + ", testConfig=" + testConfig + ")";
    }
}
