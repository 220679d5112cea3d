/*
 * Wraps one LteSettings reference in a final field and adds no behaviour.
 */
package e.d.b.d.lte;

public final class SettingsWrapper {
    public final LteSettings settings;

    public SettingsWrapper(LteSettings settings) {
        this.settings = settings;
    }
}
