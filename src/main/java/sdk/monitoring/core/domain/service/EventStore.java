package sdk.monitoring.core.domain.service;

import java.util.List;

import sdk.monitoring.core.data.tasks.records.EventRecord;

/**
 * Event records kept per job id.
 */
public interface EventStore {
    void put(long jobId, List<EventRecord> events);

    void remove(long jobId);

    List<EventRecord> get(long jobId);
}
