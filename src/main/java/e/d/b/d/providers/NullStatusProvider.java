/*
 * A ConfigValues implementation that supplies no configuration. getIntList returns an empty list,
 * and every other getter returns null whatever id is passed, so callers must treat null as "no
 * value".
 */
package e.d.b.d.providers;

import sdk.monitoring.core.domain.config.ConfigValues;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NullStatusProvider implements ConfigValues {
    /**
     * Kotlin's emptyList is read-only, so a caller that tries to add to the returned list gets an
     * UnsupportedOperationException.
     */
    public final List<Integer> items = CollectionsKt.emptyList();

    @Override // ConfigValues
    public List<Integer> getIntList() {
        return this.items;
    }

    @Override // ConfigValues
    public Integer getDefaultInt() {
        // Because this returns null rather than a number, a caller that unboxes the result to int
        // gets a NullPointerException.
        return null;
    }

    @Override // ConfigValues
    public String getStringValue(int id) {
        return null;
    }

    @Override // ConfigValues
    public Integer getIntValue(int id) {
        return null;
    }

    @Override // ConfigValues
    public String getDefaultString() {
        return null;
    }

    @Override // ConfigValues
    public Integer getNullableInt(int id) {
        return null;
    }

    @Override // ConfigValues
    public Boolean getFlag(int id) {
        return null;
    }

    @Override // ConfigValues
    public Integer getSecondInt(int id) {
        return null;
    }

    @Override // ConfigValues
    public String getStringOrNull(int id) {
        return null;
    }

    @Override // ConfigValues
    public String getLabel(int id) {
        return null;
    }

    @Override // ConfigValues
    public String getName(int id) {
        return null;
    }

    @Override // ConfigValues
    public Integer getThirdInt(int id) {
        return null;
    }

    @Override // ConfigValues
    public Boolean isEnabled(int id) {
        return null;
    }

    @Override // ConfigValues
    public Boolean isActive(int id) {
        return null;
    }

    @Override // ConfigValues
    public Boolean isVisible(int id) {
        return null;
    }
}
