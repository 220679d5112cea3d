/*
 * Shows the agreement screen and turns the user's tap into a consent result. onCreate builds a
 * presenter over a repository of settings and the SDK, marks the screen as seen, and wires the
 * agree button. The presenter calls back through onConsentResult, which passes the result to
 * LoadConfigActivity and closes this screen. openDataCollectionSettings opens the settings screen
 * with an origin marker so it knows it came from here.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import app.config.refresh.util.ActivityNavigator;
import app.config.refresh.ui.BaseActivity;
import app.config.refresh.ui.LinkSpanHandler;
import app.config.refresh.feature.agreement.AgreementPresenter;
import app.config.refresh.feature.agreement.AgreementRepository;
import app.config.refresh.feature.agreement.AgreementView;
import app.config.refresh.SdkManager;
import app.config.refresh.settings.AppSettings;
import app.config.refresh.util.AnalyticsTracker;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.feature.loadconfig.LoadConfigActivity;

public class AgreementActivity extends BaseActivity implements AgreementView {

    public AgreementPresenter presenter;

    @Override
    public void onConsentResult(boolean dataCollectionEnabled) {
        Intent loadConfigIntent = new Intent(this, LoadConfigActivity.class);
        loadConfigIntent.putExtra("INTENT_KEY_CONSENT_GIVEN", dataCollectionEnabled);
        ActivityNavigator.launch(this, loadConfigIntent, true);
        // The screen is finished so that Back from the config screen does not return to the
        // agreement.
        finish();
    }

    @Override
    public void openDataCollectionSettings() {
        Intent intent = new Intent(this, SettingsDataCollectionActivity.class);
        intent.putExtra("EXTRAS_ORIGIN", "AGREEMENT");
        ActivityNavigator.launch(this, intent, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, because a theme must be set before any views
        // are created from it.
        ActivityNavigator.applyPreferredTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement);

        AgreementRepository repository = new AgreementRepository(
                getApplication(),
                AppSettings.getInstance(),
                SdkManager.getInstance()
        );
        presenter = new AgreementPresenter(this, repository, AnalyticsTracker.INSTANCE);

        final Button agreeButton = findViewById(R.id.buttonAgree);
        agreeButton.setOnClickListener(v -> {
            // The listener is removed on the first tap, so a double tap cannot log the events
            // twice or start LoadConfigActivity twice.
            agreeButton.setOnClickListener(null);
            AgreementPresenter agreementPresenter = presenter;
            agreementPresenter.analyticsTracker.trackEvent("agreement_activity", "agreed");
            // The tracked outcome depends on whether the data collection settings were opened first
            if (!agreementPresenter.dataCollectionSettingsOpened) {
                agreementPresenter.analyticsTracker.trackEvent("agreement_activity", "data_collection_enabled_with_agreement");
            } else if (!agreementPresenter.repository.settings.isDataCollectionEnabled()) {
                agreementPresenter.analyticsTracker.trackEvent("agreement_activity", "data_collection_disabled_from_settings");
            } else {
                agreementPresenter.analyticsTracker.trackEvent("agreement_activity", "data_collection_kept_enabled_from_settings");
            }
            // The result sent is the opposite of dataCollectionSettingsOpened, not the stored
            // setting. If the settings were never opened, true is sent. If they were opened, false
            // is sent, even when the user kept collection enabled there.
            agreementPresenter.view.onConsentResult(!agreementPresenter.dataCollectionSettingsOpened);
        });

        presenter.analyticsTracker.trackEvent("agreement_activity", "agreement_shown");
        // The seen flag is written each time the screen is created, before any tap, so it is set
        // even if the user leaves without agreeing.
        presenter.repository.settings.getPreferences().edit().putBoolean("pref_has_user_seen_agreement_activity", true).apply();

        TextView agreementDescriptionView = findViewById(R.id.descriptionAgreement);
        agreementDescriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        LinkSpanHandler linkSpanHandler = new LinkSpanHandler(this);
        // The string resource is parsed as HTML and its links are routed through LinkSpanHandler.
        // The LinkMovementMethod set above is what makes those spans respond to taps.
        agreementDescriptionView.setText(ActivityNavigator.linkify(ActivityNavigator.parseHtml(getResources().getString(R.string.descriptionAgreement)), linkSpanHandler));
    }

    @Override
    public void openUrl(String url) {
        // The URL is opened in whatever app handles ACTION_VIEW. startActivity throws
        // ActivityNotFoundException if no app can handle it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

}
