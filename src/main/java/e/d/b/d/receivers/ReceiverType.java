package e.d.b.d.receivers;

/**
 * The kinds of device broadcast the engine registers a receiver for.
 */
public enum ReceiverType {
    /**
     * Each value needs its own case in ReceiverFactory, else it gets a call receiver.
     */
    WIFI_STATE,
    POWER_STATE,
    DEVICE_SHUTDOWN,
    BATTERY_STATE,
    SCREEN_STATE,
    CALL_STATE
}
