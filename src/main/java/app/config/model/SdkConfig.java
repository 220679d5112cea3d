/*
 * Immutable holder for the SDK refresh period and two enable flags, with equals, hashCode and
 * toString based on field values.
 */
package app.config.model;

import android.text.format.DateUtils;

/**
 * Data structure for SDK-based configuration properties.
 */
public final class SdkConfig {

    /** Refresh period, in milliseconds. */
    public final long refreshPeriodInMillis;

    /** State showing that the current Sdk is enabled. */
    public final boolean currentSdkEnabled;

    /** State showing that the new Sdk is enabled. */
    public final boolean newSdkEnabled;

    /**
     * The defaults are a one-day refresh period, the current SDK on and the new SDK off. The
     * period matches the default SdkConfigConverter.fromJson uses when refresh_period_in_millis is
     * absent.
     */
    public SdkConfig() {
        this.refreshPeriodInMillis = DateUtils.DAY_IN_MILLIS;
        this.currentSdkEnabled = true;
        this.newSdkEnabled = false;
    }

    public SdkConfig(long refreshPeriodInMillis, boolean currentSdkEnabled, boolean newSdkEnabled) {
        this.refreshPeriodInMillis = refreshPeriodInMillis;
        this.currentSdkEnabled = currentSdkEnabled;
        this.newSdkEnabled = newSdkEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SdkConfig)) return false;

        SdkConfig sdkConfig = (SdkConfig) o;

        if (refreshPeriodInMillis != sdkConfig.refreshPeriodInMillis) return false;
        if (currentSdkEnabled != sdkConfig.currentSdkEnabled) return false;
        return newSdkEnabled == sdkConfig.newSdkEnabled;
    }

    @Override
    public int hashCode() {
        int result = (int) (refreshPeriodInMillis ^ (refreshPeriodInMillis >>> 32));
        // Each flag contributes 1 or 0, and int overflow wraps. For example, the default config
        // (period 86400000, flags true and false) hashes to (86400000*31+1)*31+0, which wraps to
        // 1426021407.
        result = 31 * result + (currentSdkEnabled ? 1 : 0);
        result = 31 * result + (newSdkEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SdkConfig(refreshPeriodInMillis=" + refreshPeriodInMillis + ", currentSdkEnabled=" + currentSdkEnabled + ", newSdkEnabled=" + newSdkEnabled + ")";
    }
}
