/*
 * Runs the data-collection setting: one switch, backed by AppSettings, that can also be flipped by
 * tapping its title. Turning it on saves the setting and opens a non-cancelable agreement dialog
 * with linked text. Turning it off binds a consent service connection carrying the OFF consent
 * value and disables the SDK. Each change is logged with the current status, and onDestroy unbinds
 * the consent connection if it is still bound.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import common.log.ErrorLogger;
import vendor.platform.sdk.config.SdkFacade;
import sdk.data.core.net.status.StatusProvider;

import app.config.refresh.util.ActivityNavigator;
import app.config.refresh.util.AnalyticsTracker;
import app.config.refresh.ui.AgreeClickListener;
import app.config.refresh.ui.BaseActivity;
import app.config.refresh.ui.ConsentCallback;
import app.config.refresh.ui.LinkSpanHandler;
import app.config.refresh.service.ConsentServiceConnection;
import app.config.refresh.settings.AppSettings;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;

public class SettingsDataCollectionActivity extends BaseActivity {

    public AppSettings preferences;
    /**
     * Created only when the switch is turned off; onDestroy checks it before unbinding.
     */
    public ConsentServiceConnection consentService;
    public Switch dataCollectionSwitch;
    public TextView contributionTitle;
    public Toolbar toolbar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_data_collection);

        toolbar = findViewById(R.id.toolbarDataCollectionSettingsActivity);

        toolbar.setTitle(getString(R.string.data_collection_programme));
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            ErrorLogger.log("SettingsDataCollectionA", e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        preferences = AppSettings.getInstance();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        final TextView descriptionDataContribution = findViewById(R.id.tvDataContributionText);
        descriptionDataContribution.setMovementMethod(LinkMovementMethod.getInstance());

        dataCollectionSwitch = findViewById(R.id.swDataCollection);
        // The initial state is set before the listener is attached, so opening the screen neither
        // shows the dialog nor binds the service.
        dataCollectionSwitch.setChecked(preferences.isDataCollectionEnabled());

        dataCollectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The new value is saved before the dialog is shown or the service is bound, so on
                // enable it is stored before the user answers the agreement.
                preferences.setDataCollectionEnabled(isChecked);
                if (isChecked) {
                    final SettingsDataCollectionActivity activity = SettingsDataCollectionActivity.this;
                    // Inflated with a null root; the dialog then takes the view through setView.
                    final View agreementView = LayoutInflater.from(activity).inflate(R.layout.activity_agreement, null);
                    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                    dialog.setView(agreementView);
                    final int bottomMargin = (int) activity.getResources().getDimension(R.dimen.margin_bottom);
                    // Adds the bottom-margin dimension to the existing bottom padding and leaves
                    // the other three sides as they were.
                    agreementView.setPadding(agreementView.getPaddingLeft(), agreementView.getPaddingTop(), agreementView.getPaddingRight(),
                            agreementView.getPaddingBottom() + bottomMargin);
                    final TextView descriptionAgreement = agreementView.findViewById(R.id.descriptionAgreement);
                    descriptionAgreement.setMovementMethod(LinkMovementMethod.getInstance());
                    final LinkSpanHandler linkSpanHandler = new LinkSpanHandler(activity);
                    // Drop the internal settings link from the agreement text
                    descriptionAgreement.setText(ActivityNavigator.linkify(ActivityNavigator.parseHtml(activity.getString(R.string.descriptionAgreement)
                            .replace("<a href=internal:com.staircase3.opensignal.activities.SettingsActivity>", "")
                            .replace("</a>.<br/>", ".<br/>")), linkSpanHandler));
                    // Not cancelable, so back or an outside tap cannot close it; the agree
                    // button's AgreeClickListener gets the dialog.
                    dialog.setCancelable(false);
                    agreementView.findViewById(R.id.buttonAgree).setOnClickListener(new AgreeClickListener(activity, dialog));
                    dialog.show();
                } else {
                    // Each turn-off makes a new connection and stores it in the field, so
                    // onDestroy sees only the latest one.
                    consentService = new ConsentServiceConnection(
                            new ConsentCallback(SettingsDataCollectionActivity.this, AppSettings.ConsentState.OFF.getValue())
                    );
                    consentService.bind(SettingsDataCollectionActivity.this);
                    SdkFacade.disable(getApplicationContext());
                }

                // Logs enable or disable along with StatusProvider's current status, after either
                // branch has run.
                AnalyticsTracker.INSTANCE.trackEvent("settings_data_collection_activity", "data_Collection", isChecked ? "enable" : "disable", StatusProvider.getInstance().getStatus());
            }
        });

        contributionTitle = findViewById(R.id.tvDataContributionTitle);

        contributionTitle.setClickable(true);
        contributionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCollectionSwitch.toggle();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unbinds only a connection that exists and is still marked bound, resets the flag, and
        // does this before super.onDestroy.
        if (consentService != null && consentService.bound) {
            unbindService(consentService);
            consentService.bound = false;
        }

        super.onDestroy();
    }
}
