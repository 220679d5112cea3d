/*
 * Keeps event record lists keyed by job id in a HashMap. Every put, remove and get is synchronized
 * on the map, so threads can share one instance.
 */
package e.d.b.d.monitor;

import java.util.HashMap;
import java.util.List;

import sdk.monitoring.core.data.tasks.records.EventRecord;
import sdk.monitoring.core.domain.service.EventStore;

public final class EventListRegistry implements EventStore {
    public final HashMap<Long, List<EventRecord>> eventsById = new HashMap<>();

    @Override // EventStore
    public void put(long jobId, List<EventRecord> events) {
        synchronized (this.eventsById) {
            // A second put for the same job id replaces the earlier list.
            this.eventsById.put(jobId, events);
        }
    }

    @Override // EventStore
    public void remove(long jobId) {
        synchronized (this.eventsById) {
            this.eventsById.remove(jobId);
        }
    }

    @Override // EventStore
    public List<EventRecord> get(long jobId) {
        List<EventRecord> list;
        synchronized (this.eventsById) {
            // Returns null for an id that was never stored or was removed. The stored list
            // reference itself is returned.
            list = this.eventsById.get(jobId);
        }
        return list;
    }
}
