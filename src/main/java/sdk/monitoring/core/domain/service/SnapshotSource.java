package sdk.monitoring.core.domain.service;

import java.util.List;

import sdk.monitoring.core.domain.model.MetricEntry;

/**
 * Gives a snapshot of the engine's state as a list of metric entries.
 */
public interface SnapshotSource {
    /**
     * A snapshot shows the state at the moment of the call, so take a new one to see later
     * changes.
     */
    List<MetricEntry> getSnapshot();
}
