/*
 * A Trigger subclass whose isNetworkConnected asks the injected ConnectivityChecker. With
 * NetworkConnectivityChecker, that answer is true only for an active Wi-Fi network.
 */
package e.d.b.d.monitor;

import app.trigger.Trigger;
import sdk.monitoring.core.domain.service.ConnectivityChecker;

public final class NetworkConnectionCheck extends Trigger {
    public final ConnectivityChecker connectivityChecker;

    public NetworkConnectionCheck(ConnectivityChecker connectivityChecker) {
        this.connectivityChecker = connectivityChecker;
    }

    public final boolean isNetworkConnected() {
        return this.connectivityChecker.isConnected();
    }
}
