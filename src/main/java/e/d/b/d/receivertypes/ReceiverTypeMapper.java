package e.d.b.d.receivertypes;

import e.d.b.d.receivers.ReceiverType;
import app.sdk.core.device.trigger.TriggerType;
import sdk.monitoring.core.domain.mapping.Transformer;

/**
 * Maps a trigger event to the receiver type that listens for it, by ordinal, so reordering
 * TriggerEvent constants changes the mapping.
 */
public final class ReceiverTypeMapper implements Transformer<TriggerType, ReceiverType> {
    @Override // Transformer
    public ReceiverType transform(TriggerType event) {
        ReceiverType receiverType;
        switch (event.ordinal()) {
            case 1:
            case 2:
            case 3:
            case 4:
                receiverType = ReceiverType.WIFI_STATE;
                break;
            case 5:
            case 6:
                receiverType = ReceiverType.POWER_STATE;
                break;
            case 7:
            // Ordinal 7, ordinal 0 and any ordinal above 14 yield null, so callers must handle a
            // null result.
            default:
                receiverType = null;
                String message = event + " not mapped to ReceiverType";
                break;
            case 8:
                receiverType = ReceiverType.DEVICE_SHUTDOWN;
                break;
            case 9:
            case 10:
                receiverType = ReceiverType.BATTERY_STATE;
                break;
            case 11:
            case 12:
                receiverType = ReceiverType.SCREEN_STATE;
                break;
            case 13:
            case 14:
                receiverType = ReceiverType.CALL_STATE;
                break;
        }
        return receiverType;
    }
}
