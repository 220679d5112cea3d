/*
 * Wraps one ConfigTimer in a final field named settings and adds no behaviour.
 */
package e.d.b.d.receivertypes;

import app.sdk.core.engine.data.ConfigTimer;

public final class ReceiverSettings {
    public final ConfigTimer settings;

    public ReceiverSettings(ConfigTimer settings) {
        this.settings = settings;
    }
}
