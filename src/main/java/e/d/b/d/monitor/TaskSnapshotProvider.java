/*
 * Builds one flat list of MetricEntry rows from three stores in the task repository, in a fixed
 * order: running tasks, then scheduled tasks, then task statuses. Each store is read in full
 * through StorageQueries.queryAll, and each row is mapped to a MetricEntry by a Transformer. Task
 * rows are then relabelled through copyWithDefaults with a name for their store. The running and
 * scheduled blocks are sorted ascending by value and the status block descending. Each block is
 * sorted on its own, so the combined list is not ordered as a whole.
 */
package e.d.b.d.monitor;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import sdk.monitoring.core.domain.database.TaskRepository;
import sdk.monitoring.core.domain.database.entity.TaskInfo;
import sdk.monitoring.core.domain.database.entity.TaskStatus;
import sdk.monitoring.core.domain.database.table.Store;
import sdk.monitoring.core.domain.mapping.Transformer;
import sdk.monitoring.core.domain.model.MetricEntry;
import sdk.monitoring.core.domain.service.SnapshotSource;
import sdk.shared.util.storage.query.StorageQueries;

public final class TaskSnapshotProvider implements SnapshotSource {
    public final TaskRepository repository;
    /**
     * Serves both the running and the scheduled store, since both hold TaskInfo rows.
     */
    public final Transformer<TaskInfo, MetricEntry> runningTaskMapper;
    public final Store<TaskInfo> runningTaskStore;
    public final Transformer<TaskStatus, MetricEntry> statusMapper;
    public final Store<TaskInfo> scheduledTaskStore;
    public final Store<TaskStatus> statusStore;

    public TaskSnapshotProvider(TaskRepository repository, Transformer<? super TaskInfo, MetricEntry> runningTaskMapper, Transformer<? super TaskStatus, MetricEntry> statusMapper, Store<TaskInfo> runningTaskStore, Store<TaskInfo> scheduledTaskStore, Store<TaskStatus> statusStore) {
        this.repository = repository;
        // These unchecked casts narrow the wildcard Transformer types; they work because generic
        // types are erased at runtime.
        this.runningTaskMapper = (Transformer<TaskInfo, MetricEntry>) runningTaskMapper;
        this.statusMapper = (Transformer<TaskStatus, MetricEntry>) statusMapper;
        this.runningTaskStore = runningTaskStore;
        this.scheduledTaskStore = scheduledTaskStore;
        this.statusStore = statusStore;
    }

    @Override // SnapshotSource
    public List<MetricEntry> getSnapshot() {
        // Empty stores add nothing, so with all three empty the result is an empty list.
        ArrayList result = new ArrayList<>();
        // Running tasks, relabelled and sorted ascending; mask 29 keeps every field but the second from the source entry
        Iterable runningTasks = StorageQueries.queryAll(this.repository, this.runningTaskStore, null, null, 6, null);
        // collectionSizeOrDefault sizes the list from the source when it is a Collection, and uses
        // 10 otherwise.
        ArrayList runningEntries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(runningTasks, 10));
        for (TaskInfo taskInfo : (Iterable<TaskInfo>) runningTasks) {
            runningEntries.add(this.runningTaskMapper.transform(taskInfo));
        }
        ArrayList labeledRunningEntries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(runningEntries, 10));
        for (MetricEntry entry : (ArrayList<MetricEntry>) runningEntries) {
            labeledRunningEntries.add(MetricEntry.copyWithDefaults(entry, 0L, "currently_running_tasks", null, 0L, 0, 29));
        }
        result.addAll(CollectionsKt.sortedWith(labeledRunningEntries, new AscendingDataComparator<>()));
        // Scheduled tasks, relabelled and sorted ascending
        Iterable scheduledTasks = StorageQueries.queryAll(this.repository, this.scheduledTaskStore, null, null, 6, null);
        ArrayList scheduledEntries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(scheduledTasks, 10));
        for (TaskInfo scheduledTask : (Iterable<TaskInfo>) scheduledTasks) {
            // Scheduled rows also go through runningTaskMapper; statusMapper handles only
            // TaskStatus rows.
            scheduledEntries.add(this.runningTaskMapper.transform(scheduledTask));
        }
        ArrayList labeledScheduledEntries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(scheduledEntries, 10));
        for (MetricEntry scheduledEntry : (ArrayList<MetricEntry>) scheduledEntries) {
            // This is the same relabelling as the running block, with "scheduled_tasks" as the
            // only field replaced.
            labeledScheduledEntries.add(MetricEntry.copyWithDefaults(scheduledEntry, 0L, "scheduled_tasks", null, 0L, 0, 29));
        }
        // AscendingMetricComparator has the same body as AscendingDataComparator, so both task
        // blocks are ordered the same way.
        result.addAll(CollectionsKt.sortedWith(labeledScheduledEntries, new AscendingMetricComparator<>()));
        // Task statuses, sorted descending
        Iterable allStatuses = StorageQueries.queryAll(this.repository, this.statusStore, null, null, 6, null);
        ArrayList statusEntries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(allStatuses, 10));
        for (TaskStatus taskStatus : (Iterable<TaskStatus>) allStatuses) {
            statusEntries.add(this.statusMapper.transform(taskStatus));
        }
        // Status entries keep their mapped fields and are not relabelled. Example: running values
        // 4 and 1 and status values 2 and 9 give 1, 4, then the scheduled rows, then 9, 2.
        result.addAll(CollectionsKt.sortedWith(statusEntries, new DescendingDataComparator<>()));
        return result;
    }
}
