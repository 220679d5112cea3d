/*
 * Caches one BroadcastReceiver per ReceiverType in a HashMap. Store, get and remove are each
 * synchronized on the map, so callers on different threads see consistent entries.
 */
package e.d.b.d.monitor;

import android.content.BroadcastReceiver;

import java.util.HashMap;

import e.d.b.d.receivers.ReceiverType;
import sdk.monitoring.core.domain.service.ReceiverCache;

public final class ReceiverRegistry implements ReceiverCache {
    public final HashMap<ReceiverType, BroadcastReceiver> receivers = new HashMap<>();

    @Override // ReceiverCache
    public void store(ReceiverType type, BroadcastReceiver receiver) {
        synchronized (this.receivers) {
            // Storing under a type that is already present replaces the earlier receiver, so only
            // the latest one can be looked up or removed.
            this.receivers.put(type, receiver);
        }
    }

    @Override // ReceiverCache
    public BroadcastReceiver get(ReceiverType type) {
        BroadcastReceiver broadcastReceiver;
        synchronized (this.receivers) {
            // Null means no receiver is stored for that type.
            broadcastReceiver = this.receivers.get(type);
        }
        return broadcastReceiver;
    }

    @Override // ReceiverCache
    public void remove(ReceiverType type) {
        synchronized (this.receivers) {
            this.receivers.remove(type);
        }
    }
}
