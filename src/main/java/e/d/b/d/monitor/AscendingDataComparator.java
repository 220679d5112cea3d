/*
 * Orders elements ascending by their MetricEntry value. Each argument is cast to MetricEntry, so
 * any other element type throws ClassCastException.
 */
package e.d.b.d.monitor;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import sdk.monitoring.core.domain.model.MetricEntry;

public final class AscendingDataComparator<T> implements Comparator<T> {
    @Override // java.util.Comparator
    public final int compare(T t, T t2) {
        return ComparisonsKt.compareValues(((MetricEntry) t).value, ((MetricEntry) t2).value);
    }
}
