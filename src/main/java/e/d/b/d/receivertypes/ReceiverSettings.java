package e.d.b.d.receivertypes;

import sdk.monitoring.core.domain.service.ConfigTimer;

/**
 * Holds the timer configuration used for receiver settings.
 */
public final class ReceiverSettings {
    public final ConfigTimer settings;

    public ReceiverSettings(ConfigTimer settings) {
        this.settings = settings;
    }
}
