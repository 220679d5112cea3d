package app.config.refresh.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

/**
 * Click target of the links in the agreement text. The internal link opens the data collection
 * settings from the agreement; any other link opens in the browser.
 */
public class LinkSpanHandler {

    public final Activity activity;

    public LinkSpanHandler(Activity activity) {
        this.activity = activity;
    }

    public void onLinkClicked(String url) {
        // url must not be null. Internal links never reach the browser; outside AgreementActivity
        // they do nothing.
        if (url.startsWith("internal:")) {
            if (activity instanceof AgreementActivity) {
                AgreementActivity agreementActivity = (AgreementActivity) activity;
                // Set before opening, so the presenter can tell where the settings were opened
                // from.
                agreementActivity.presenter.dataCollectionSettingsOpened = true;
                agreementActivity.openDataCollectionSettings();
            }
        } else if (activity instanceof AgreementActivity) {
            ((AgreementActivity) activity).openUrl(url);
        } else {
            // Throws ActivityNotFoundException when no app can view the URL.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
