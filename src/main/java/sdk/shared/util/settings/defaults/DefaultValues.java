package sdk.shared.util.settings.defaults;

/**
 * Shared defaults.
 */
public final class DefaultValues {
    /**
     * Every caller that uses this default shares it, so changing it moves them all.
     */
    public static final int defaultLimit = 100;

    private DefaultValues() {
    }
}
