package e.d.b.d.receivers;

import android.content.BroadcastReceiver;

/**
 * Creates a new receiver for a receiver type; each one also gives its IntentFilter.
 */
public final class ReceiverFactory {
    public BroadcastReceiver create(ReceiverType type) {
        // A null type throws NullPointerException here. Each call returns a new receiver instance.
        switch (type) {
            case WIFI_STATE:
                return new WifiStateReceiver();
            case POWER_STATE:
                return new PowerStateReceiver();
            case DEVICE_SHUTDOWN:
                return new DeviceShutdownReceiver();
            case BATTERY_STATE:
                return new BatteryStateReceiver();
            case SCREEN_STATE:
                return new ScreenStateReceiver();
            case CALL_STATE:
            // CALL_STATE and any type not listed above both get a call receiver.
            default:
                return new CallStateReceiver();
        }
    }
}
