package app.config.refresh.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * Process-wide settings, kept in the application's default shared preferences (the same file the
 * SDK reads the agreement and consent flags from).
 */
public class AppSettings {

    /**
     * Created lazily by getInstance.
     */
    private static AppSettings instance;

    /**
     * getValue is the int that ConsentCallback hands to the consent service.
     */
    public enum ConsentState {
        OFF(0),
        ON(1);

        private final int value;

        ConsentState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Synchronized, so callers on different threads cannot each create an instance.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * The application's default preferences; null while there is no application yet.
     */
    public SharedPreferences getPreferences() {
        return Application.instance == null ? null : prefs(Application.getAppContext());
    }

    public SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * False before the application exists; the getters and setters below need it true.
     */
    public boolean isConfigured() {
        return getPreferences() != null;
    }

    public boolean isDataCollectionEnabled() {
        // Defaults to true when nothing is stored, so data collection counts as enabled until it
        // is turned off.
        return getPreferences().getBoolean("pref_has_user_agreed_to_collect_data", true);
    }

    public void setDataCollectionEnabled(boolean enabled) {
        // apply writes to disk in the background; the new value is readable at once.
        getPreferences().edit().putBoolean("pref_has_user_agreed_to_collect_data", enabled).apply();
    }

    /**
     * Uses the same key as data collection, so consent and data collection are one flag.
     */
    public void setConsent(boolean consent) {
        setDataCollectionEnabled(consent);
    }

    public boolean isMonsterEnabled() {
        // Defaults to true, so the monster shows until it is turned off.
        return getPreferences().getBoolean("pref_monster_enabled", true);
    }

    public void setMonsterEnabled(boolean enabled) {
        getPreferences().edit().putBoolean("pref_monster_enabled", enabled).apply();
    }
}
