package app.config.refresh.ui;

import android.app.AlertDialog;
import android.view.View;

import app.config.refresh.SdkManager;
import app.config.refresh.service.ConsentServiceConnection;
import app.config.refresh.settings.AppSettings;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

/**
 * Agree in the data collection dialog: closes it, applies consent ON through the consent service
 * and enables the SDK. The setting itself was stored when the switch was turned on.
 */
public class AgreeClickListener implements View.OnClickListener {

    public final SettingsDataCollectionActivity activity;
    public final AlertDialog dialog;

    public AgreeClickListener(SettingsDataCollectionActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Kept on the activity; ConsentCallback unbinds it once the state has been passed on.
        activity.consentService = new ConsentServiceConnection(
                new ConsentCallback(activity, AppSettings.ConsentState.ON.getValue())
        );
        activity.consentService.bind(activity);
        // Binding is asynchronous, so the SDK is enabled before the consent state reaches the
        // service.
        SdkManager.getInstance().enableSdk(activity);
    }
}
