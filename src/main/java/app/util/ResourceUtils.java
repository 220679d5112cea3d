package app.util;

import android.content.Context;

import java.util.Locale;

/**
 * Looks resources up by name; the type's simple name gives the resource type (Drawable: drawable).
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Returns 0 when no such resource exists.
     */
    public static int getResourceId(String name, Class<?> type, Context context) {
        // Locale.ROOT keeps the lowercasing the same under every default locale, so the type name
        // never changes with it.
        return context.getResources().getIdentifier(name, type.getSimpleName().toLowerCase(Locale.ROOT), context.getPackageName());
    }
}
