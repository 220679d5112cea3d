/*
 * Pairs each on and off event with a single receiver type. Wi-Fi, power, battery, screen and call
 * events each share one receiver, and device shutdown has its own.
 */
package e.d.b.d.receivertypes;

import e.d.b.d.receivers.ReceiverType;
import app.sdk.core.device.trigger.TriggerType;
import sdk.monitoring.core.domain.mapping.Transformer;

/**
 * Maps a trigger event to the receiver type that listens for it.
 */
public final class ReceiverTypeMapper implements Transformer<TriggerType, ReceiverType> {
    @Override // Transformer
    public ReceiverType transform(TriggerType event) {
        ReceiverType receiverType;
        // Switching on a null event throws NullPointerException before any case runs.
        switch (event) {
            case WIFI_ON:
            case WIFI_OFF:
            case WIFI_CONNECTED:
            case WIFI_DISCONNECTED:
                receiverType = ReceiverType.WIFI_STATE;
                break;
            case POWER_CONNECTED:
            case POWER_DISCONNECTED:
                receiverType = ReceiverType.POWER_STATE;
                break;
            case LOCATION_ENABLED:
            // LOCATION_ENABLED and LOCATION_HAS_IMPROVED yield null, so callers must handle a null
            // result.
            default:
                receiverType = null;
                break;
            // Cases placed after default still match their own constants. Default only catches
            // values that no case names, so the order of cases here does not change the results.
            case DEVICE_SHUTDOWN:
                receiverType = ReceiverType.DEVICE_SHUTDOWN;
                break;
            case BATTERY_LOW:
            case BATTERY_OKAY:
                receiverType = ReceiverType.BATTERY_STATE;
                break;
            case SCREEN_ON:
            case SCREEN_OFF:
                receiverType = ReceiverType.SCREEN_STATE;
                break;
            case CALL_STARTED:
            case CALL_ENDED:
                receiverType = ReceiverType.CALL_STATE;
                break;
        }
        return receiverType;
    }
}
