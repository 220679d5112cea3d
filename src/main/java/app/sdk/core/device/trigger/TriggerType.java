package app.sdk.core.device.trigger;

/**
 * Trigger types, named as in the config's execution_triggers / interruption_triggers.
 */
public enum TriggerType {
    /**
     * The constant names are the config's strings, so renaming one changes which config name it
     * stands for.
     */
    LOCATION_HAS_IMPROVED,
    WIFI_ON,
    WIFI_OFF,
    WIFI_CONNECTED,
    WIFI_DISCONNECTED,
    POWER_CONNECTED,
    POWER_DISCONNECTED,
    LOCATION_ENABLED,
    DEVICE_SHUTDOWN,
    BATTERY_LOW,
    BATTERY_OKAY,
    SCREEN_ON,
    SCREEN_OFF,
    CALL_STARTED,
    CALL_ENDED
}
