package sdk.monitoring.core.domain.service;

/**
 * Answers questions about the device's network connection.
 */
public interface ConnectivityChecker {
    boolean isConnected();

    boolean isWifiEnabled();

    /** The active network type (ConnectivityManager.TYPE_*), or -1 when there is none. */
    int getConnectionType();
}
