package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.config.model.SdkConfig;
import app.config.refresh.SdkManager;
import app.config.refresh.settings.AppSettings;
import app.config.refresh.ui.HolidayLayoutListener;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.RealServices;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import vendor.collection.core.api.consent.ConsentService;
import vendor.collection.core.api.ndc.OpenSignalNdcSdk;

/** The settings hub, its sub-screens and the data collection settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * SdkManager and the SDK keep static state, so the front config and the recorded consent state
     * are cleared after each test; otherwise the next test would see them.
     */
    @After
    public void reset() {
        SdkManager.getInstance().frontConfig = null;
        OpenSignalNdcSdk.reset();
    }

    /**
     * The front config is set before the activity is built because the version text is read during
     * setup. The result is the last space-separated word, e.g. "1.0 C" gives "C"; text with no
     * space comes back whole.
     */
    private static String versionWith(SdkConfig config) {
        SdkManager.getInstance().frontConfig = config;
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String text = ((TextView) a.findViewById(R.id.tvMeteorVersion)).getText().toString();
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    @Test
    public void versionLetterFollowsTheFrontConfig() {
        // A null front config gives "E". The two flags map as: true/true gives C, true/false gives
        // A, false/true gives B, false/false gives D.
        assertEquals("E", versionWith(null));
        assertEquals("C", versionWith(new SdkConfig(1000L, true, true)));
        assertEquals("A", versionWith(new SdkConfig(1000L, true, false)));
        assertEquals("B", versionWith(new SdkConfig(1000L, false, true)));
        assertEquals("D", versionWith(new SdkConfig(1000L, false, false)));
    }

    /** The visibility of the monster on a newly opened app chooser. */
    private static int chooserMonster() {
        // A new chooser is built on each call so it reads the current monster setting during
        // setup.
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        return chooser.findViewById(R.id.monster).getVisibility();
    }

    @Test
    public void hubShowsVersionToggleMonsterAndOpensSubScreens() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.tvMeteorVersion)).getText().toString().startsWith("1.0 "));
        assertFalse(((TextView) a.findViewById(R.id.tvDeviceIdTime)).getText().toString().isEmpty());
        // The holiday switch starts hidden.
        assertEquals(View.GONE, a.findViewById(R.id.switchHolidaysMode).getVisibility());

        Switch monster = a.findViewById(R.id.switchMonster);
        assertTrue(monster.checked);
        // Clicking the label, not the switch, turns the monster off; the change is stored in
        // AppSettings, where a newly built chooser reads it.
        a.findViewById(R.id.tvMonsterVisibility).performClick();
        assertFalse(monster.checked);
        assertFalse(AppSettings.getInstance().isMonsterEnabled());
        assertEquals(View.GONE, chooserMonster());
        // Checking the switch in code stores the setting as well.
        monster.setChecked(true);
        assertTrue(AppSettings.getInstance().isMonsterEnabled());
        assertEquals(View.VISIBLE, chooserMonster());

        a.findViewById(R.id.cardSettingsGeneral).performClick();
        // getNextStartedActivity takes each started intent off the queue, so every card is matched
        // against its own intent, in click order.
        assertEquals(SettingsGeneralActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.cardSettingsDataCollection).performClick();
        Intent data = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsDataCollectionActivity.class.getName(), data.getComponent().getClassName());
        assertEquals("SETTINGS", data.getStringExtra("EXTRAS_ORIGIN"));
        a.findViewById(R.id.cardSettingsMeteoricExperience).performClick();
        assertEquals(SettingsMeteoricExperienceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void holidayOverlayShowsSpritesAfterLayoutAndOffRemovesThem() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Sprites are added as children of the content view, one child per sprite.
        ViewGroup content = a.findViewById(android.R.id.content);
        int before = content.getChildCount();

        // Calling the listener directly builds the overlay without waiting for a real layout pass.
        new HolidayLayoutListener(a, content).onGlobalLayout();
        assertNotNull(a.monsterOverlay);
        assertFalse(a.monsterOverlay.sprites.isEmpty());
        assertEquals(before + a.monsterOverlay.sprites.size(), content.getChildCount());
        assertTrue(a.monsterOverlay.sprites.get(0).animators.get(0).isStarted());

        // Off removes every sprite view and stores false. The lookup defaults to true, so the
        // assertion also fails if the key was never written.
        SettingsActivity.setHolidayMode(a, false);
        assertTrue(a.monsterOverlay.sprites.isEmpty());
        assertEquals(before, content.getChildCount());
        assertFalse(AppSettings.getInstance().getPreferences().getBoolean("pref_holidays_mode", true));
    }

    /** Holiday mode on builds the overlay (after the next layout) only from 18 December to 7 January. */
    private static boolean overlayOn(int month, int day) {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // GregorianCalendar months are zero-based; the Calendar month constants are passed as they
        // are.
        Calendar date = new GregorianCalendar(2026, month, day);
        // Only Calendar.getInstance is faked, and only while setHolidayMode runs, so the date
        // window is checked in that call. CALLS_REAL_METHODS keeps the other Calendar statics
        // real.
        try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            clock.when(Calendar::getInstance).thenReturn(date);
            SettingsActivity.setHolidayMode(a, true);
        }
        // The overlay is built only on the next global layout, so the test dispatches one before
        // checking.
        a.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        return a.monsterOverlay != null;
    }

    @Test
    public void holidayWindowEdges() {
        // The window is inclusive at both ends and crosses the year end: 18 December and 7 January
        // are in, 17 December and 8 January are out.
        assertFalse(overlayOn(Calendar.DECEMBER, 17));
        assertTrue(overlayOn(Calendar.DECEMBER, 18));
        assertTrue(overlayOn(Calendar.JANUARY, 7));
        assertFalse(overlayOn(Calendar.JANUARY, 8));
    }

    @Test
    public void subScreensHaveTitleAndUpNavigation() {
        SettingsGeneralActivity general = Robolectric.buildActivity(SettingsGeneralActivity.class).setup().get();
        assertEquals(general.getString(R.string.settings_general_title), general.getSupportActionBar().getTitle().toString());
        SettingsMeteoricExperienceActivity experience = Robolectric.buildActivity(SettingsMeteoricExperienceActivity.class).setup().get();
        assertEquals(experience.getString(R.string.settings_meteoric_experience_title), experience.getSupportActionBar().getTitle().toString());
        androidx.appcompat.widget.Toolbar toolbar = experience.findViewById(R.id.toolbarSettingsMeteoricExperienceActivity);
        // A navigation icon on the toolbar is what gives the sub-screen its up button.
        assertNotNull(toolbar.getNavigationIcon());
    }

    @Test
    public void dataCollectionOffAndOnReachTheSdkThroughTheConsentService() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The consent service is wired before the activity is built, so the screen's switch
        // reaches the SDK through it.
        RealServices.wire(app, ConsentService.class);
        SettingsDataCollectionActivity a = Robolectric.buildActivity(SettingsDataCollectionActivity.class).setup().get();
        Switch sw = a.findViewById(R.id.swDataCollection);
        assertTrue(sw.checked);

        a.findViewById(R.id.tvDataContributionTitle).performClick();
        // Idling the main looper runs posted work before the SDK state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.getInstance().isDataCollectionEnabled());
        assertEquals(Integer.valueOf(AppSettings.ConsentState.OFF.getValue()), OpenSignalNdcSdk.getLastConsentState());
        assertFalse(a.consentService.bound);

        // Turning the switch back on stores the setting at once and opens the agreement dialog.
        sw.setChecked(true);
        assertTrue(AppSettings.getInstance().isDataCollectionEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView description = dialog.findViewById(R.id.descriptionAgreement);
        Spanned text = (Spanned) description.getText();
        // The internal settings link is stripped; the two ordinary links remain.
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
        assertTrue(text.toString().contains("data collection settings."));

        dialog.findViewById(R.id.buttonAgree).performClick();
        // The ON state is checked only after Agree and a looper idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Integer.valueOf(AppSettings.ConsentState.ON.getValue()), OpenSignalNdcSdk.getLastConsentState());
    }
}
