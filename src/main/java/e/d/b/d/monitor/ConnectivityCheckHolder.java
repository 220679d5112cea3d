/*
 * A Trigger subclass that stores a ConnectivityChecker in a final field and adds no methods of its
 * own.
 */
package e.d.b.d.monitor;

import app.trigger.Trigger;
import sdk.monitoring.core.domain.service.ConnectivityChecker;

public final class ConnectivityCheckHolder extends Trigger {
    public final ConnectivityChecker connectivityChecker;

    public ConnectivityCheckHolder(ConnectivityChecker connectivityChecker) {
        this.connectivityChecker = connectivityChecker;
    }
}
