/*
 * Persists a single consent boolean in SharedPreferences under one fixed key, which both methods
 * must use.
 */
package e.d.b.d.monitor;

import android.content.SharedPreferences;

import sdk.monitoring.core.domain.service.ConsentStore;

public final class ConsentPreferences implements ConsentStore {
    public final SharedPreferences preferences;

    public ConsentPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override // ConsentStore
    public boolean hasConsent() {
        // Returns false when the key has never been written.
        return this.preferences.getBoolean("userHasConsentedToDatcollection", false);
    }

    @Override // ConsentStore
    public void setConsent(boolean enabled) {
        // apply writes to disk in the background, but hasConsent sees the new value at once.
        this.preferences.edit().putBoolean("userHasConsentedToDatcollection", enabled).apply();
    }
}
