package sdk.monitoring.core.domain.service;

import android.content.BroadcastReceiver;

import e.d.b.d.receivers.ReceiverType;

/**
 * The broadcast receiver currently registered for each receiver type.
 */
public interface ReceiverCache {
    /**
     * A store keeps one receiver per type, so get then reports the receiver registered for that
     * type.
     */
    void store(ReceiverType type, BroadcastReceiver receiver);

    BroadcastReceiver get(ReceiverType type);

    void remove(ReceiverType type);
}
