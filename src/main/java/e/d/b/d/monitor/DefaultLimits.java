/*
 * Exposes DefaultValues.defaultLimit as an instance field, read once at construction.
 */
package e.d.b.d.monitor;

import sdk.shared.util.settings.defaults.DefaultValues;

public final class DefaultLimits {
    public final int limit = DefaultValues.defaultLimit;
}
