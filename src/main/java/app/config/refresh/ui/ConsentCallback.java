package app.config.refresh.ui;

import app.config.refresh.service.ConsentServiceConnection;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

/**
 * Once the consent service is connected, hands it the consent state and unbinds.
 */
public class ConsentCallback {

    public final SettingsDataCollectionActivity activity;
    public final int consentState;

    public ConsentCallback(SettingsDataCollectionActivity activity, int consentState) {
        this.activity = activity;
        this.consentState = consentState;
    }

    public void onConnected(ConsentServiceConnection connection) {
        connection.binder.setConsentState(consentState);
        // Unbinds right after the single call it needs.
        activity.unbindService(connection);
        // Cleared here because onServiceDisconnected is not called for an unbind.
        connection.bound = false;
    }
}
