// Stand-in for the maker's separate data-collection SDK API (OpenSignalNdcSdk): keeps the last consent state and a client id.
package vendor.collection.core.api.ndc;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class OpenSignalNdcSdk {
    private static final String PREFS = "ndc_sdk_standin";
    private static volatile Integer lastConsentState;

    private OpenSignalNdcSdk() {
    }

    /** A stable client identifier, created once and kept in the stand-in's own preferences. */
    public static synchronized String getClientIdentifier(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("client_id", id).apply();
        }
        return id;
    }

    public static void setConsentState(Context context, int state) {
        lastConsentState = state;
    }

    /** The last state passed to setConsentState, or null when none was passed (for tests). */
    public static Integer getLastConsentState() {
        return lastConsentState;
    }

    /** Forgets the last state (for tests). */
    public static void reset() {
        lastConsentState = null;
    }
}
