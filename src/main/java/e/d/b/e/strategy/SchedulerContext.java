/*
 * Bundles the timeout handler, network check and trigger that ExecutionDecider's back-off window
 * reads. That window requires a non-null timeout handler, then uses the network state and the
 * trigger's isTriggered result.
 */
package e.d.b.e.strategy;

import e.d.b.d.monitor.NetworkConnectionCheck;
import app.sdk.core.engine.data.ConfigTimer;
import app.config.callback.Trigger;

public final class SchedulerContext {
    public final ConfigTimer timeoutHandler;
    public final NetworkConnectionCheck networkCheck;
    public final Trigger triggerProvider;

    public SchedulerContext(
            ConfigTimer timeoutHandler,
            NetworkConnectionCheck networkCheck,
            Trigger triggerProvider) {
        this.timeoutHandler = timeoutHandler;
        this.networkCheck = networkCheck;
        this.triggerProvider = triggerProvider;
    }
}
