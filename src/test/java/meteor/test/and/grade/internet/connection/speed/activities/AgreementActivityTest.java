package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.actions.ConsentContext;
import app.config.refresh.SdkManager;
import app.config.refresh.settings.AppSettings;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.StandIns;
import meteor.test.and.grade.internet.connection.speed.feature.loadconfig.LoadConfigActivity;
import vendor.collection.core.api.ndc.OpenSignalNdcSdk;

/** The agreement screen, its links and Agree. */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    /**
     * Returns the first span whose covered text equals text exactly, or null. The view's text must
     * be a Spanned, otherwise the cast throws.
     */
    private static ClickableSpan link(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(text)) {
                return span;
            }
        }
        return null;
    }

    @Test
    public void agreeDirectlyGivesConsentAndFinishesOnce() {
        AgreementActivity a = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        SharedPreferences prefs = AppSettings.getInstance().getPreferences();
        // Opening the screen alone marks the agreement as seen, before any click.
        assertTrue(prefs.getBoolean("pref_has_user_seen_agreement_activity", false));

        a.findViewById(R.id.buttonAgree).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadConfigActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so a missing extra fails the test.
        assertTrue(next.getBooleanExtra("INTENT_KEY_CONSENT_GIVEN", false));
        assertTrue(a.isFinishing());

        // A second Agree starts nothing: the screen acts on Agree only once.
        a.findViewById(R.id.buttonAgree).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // The log lines are joined so that each event can be found regardless of order.
        String events = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) {
            events += item.msg + "\n";
        }
        assertTrue(events.contains("action=agreement_shown"));
        assertTrue(events.contains("action=agreed"));
        assertTrue(events.contains("action=data_collection_enabled_with_agreement"));
    }

    @Test
    public void internalLinkOpensDataCollectionSettingsAndAgreePassesFalse() {
        AgreementActivity a = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        TextView description = a.findViewById(R.id.descriptionAgreement);

        ClickableSpan internal = link(description, "data collection settings");
        assertNotNull(internal);
        internal.onClick(description);
        assertTrue(a.presenter.dataCollectionSettingsOpened);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsDataCollectionActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("AGREEMENT", settings.getStringExtra("EXTRAS_ORIGIN"));

        // Once the data collection settings have been opened, Agree passes consent false.
        a.findViewById(R.id.buttonAgree).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadConfigActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so a missing extra fails the test.
        assertFalse(next.getBooleanExtra("INTENT_KEY_CONSENT_GIVEN", true));
    }

    @Test
    public void ordinaryLinkOpensTheBrowser() {
        AgreementActivity a = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        TextView description = a.findViewById(R.id.descriptionAgreement);

        // A missing link gives null here and the test fails with an exception.
        link(description, "Terms of Use").onClick(description);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
        assertFalse(a.presenter.dataCollectionSettingsOpened);
    }

    @Test
    public void firstRunGoesFromTheLauncherThroughAgreeAndConsentToMainInANewTask() throws Exception {
        // Let the background start refresh finish first so it does not race this flow, then reset
        // the SDK so that getLastConsentState reflects this run only.
        StandIns.awaitStartRefresh();
        OpenSignalNdcSdk.reset();
        Application app = (Application) RuntimeEnvironment.getApplication();
        Intent agreement = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        AgreementActivity a = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
        a.findViewById(R.id.buttonAgree).performClick();
        LoadConfigActivity loadConfig = Robolectric.buildActivity(LoadConfigActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();

        Intent main = null;
        // This polls for up to 200 × 50 ms = 10 s, idling the main looper each time so that work
        // posted back by LoadConfig runs. If main is still null, the test fails below.
        for (int i = 0; i < 200 && main == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            main = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask checks that both flags are set and ignores any others.
        assertEquals(flags, main.getFlags() & flags);
        // Consent stored; with no client secret the update failed, released the latch, and ensureConfig passed the consent on.
        assertTrue(SdkManager.getInstance().hasUserConsent(app));
        assertEquals(0, ((ConsentContext) loadConfig.consentController.useCase).latch.getCount());
        assertEquals(Integer.valueOf(1), OpenSignalNdcSdk.getLastConsentState());
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, main).setup().get()).getNextStartedActivity()); // later start
    }
}
