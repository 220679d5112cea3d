/*
 * Orders elements descending by MetricEntry value by swapping the arguments to compareValues. As a
 * result, null values sort last.
 */
package e.d.b.d.monitor;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import sdk.monitoring.core.domain.model.MetricEntry;

public final class DescendingDataComparator<T> implements Comparator<T> {
    @Override // java.util.Comparator
    public final int compare(T t, T t2) {
        return ComparisonsKt.compareValues(((MetricEntry) t2).value, ((MetricEntry) t).value);
    }
}
