package e.d.b.d.lte;

/**
 * The LTE signal settings.
 */
public final class LteSettings {
}
