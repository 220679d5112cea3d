package app.sdk.core.device.trigger;

/**
 * Trigger types, named as in the config's execution_triggers / interruption_triggers. The order is
 * fixed: ReceiverTypeMapper maps by ordinal (0 and 7 have no receiver; 1-4 Wi-Fi, 5-6 power,
 * 8 shutdown, 9-10 battery, 11-12 screen, 13-14 call).
 */
public enum TriggerType {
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
