package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.model.SdkConfig;
import app.config.refresh.SdkManager;
import app.config.refresh.settings.AppSettings;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.StandIns;
import vendor.collection.core.api.ndc.OpenSignalNdcSdk;
import vendor.platform.sdk.config.SdkFacade;

/** The consent's three config outcomes and the consent rule they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConsentContextTest {
    /**
     * One hour in milliseconds; the alarm delays below are checked as multiples of it.
     */
    private static final long HOUR = 3_600_000L;
    private final Application app = (Application) RuntimeEnvironment.getApplication();
    private final SdkManager manager = SdkManager.getInstance();
    private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    private static void agreement(boolean seen, boolean agreed) {
        // commit writes at once, so a consent check right after sees both flags.
        AppSettings.getInstance().getPreferences().edit().putBoolean("pref_has_user_seen_agreement_activity", seen)
                .putBoolean("pref_has_user_agreed_to_collect_data", agreed).commit();
    }

    /** A consent whose SdkManager holds this config; the consent state and jobs are cleared. */
    private ConsentContext holding(SdkConfig config) {
        manager.frontConfig = config;
        OpenSignalNdcSdk.reset();
        // All jobs are cancelled first, so sdkJob sees only the job this outcome schedules.
        jobs.cancelAll();
        return new ConsentContext(app, manager, AppSettings.getInstance(), true);
    }

    private String sdkJob() {
        String type = null;
        // This is the first pending job's type, or null when no job is pending.
        for (JobInfo job : jobs.getAllPendingJobs()) if (type == null) type = job.getExtras().getString("EXECUTION_TYPE");
        return type;
    }

    /** The config alarm's delay (task wake-ups are jobs, not alarms). */
    private long alarmIn() {
        // Measured against the current time, so each assert allows 5_000 ms of slack.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
    }

    @Test
    public void eachOutcomeReleasesTheLatchAndTakesItsSdkManagerPath() throws Exception {
        StandIns.awaitStartRefresh();
        agreement(true, true);
        SdkConfig held = new SdkConfig(HOUR, true, false), loaded = new SdkConfig(2 * HOUR, true, true);

        // onFailed keeps a held config; with none held or cached it disables the SDK and passes the consent on.
        ConsentContext c = holding(held);
        c.onFailed(null);
        assertEquals(0, c.latch.getCount());
        assertSame(held, manager.frontConfig);
        assertEquals(HOUR, alarmIn(), 5_000);
        assertNull(OpenSignalNdcSdk.getLastConsentState());
        assertNull(sdkJob());
        (c = holding(null)).onFailed(null);
        assertEquals(0, c.latch.getCount());
        // With no config held or cached, the next attempt is set 24 hours ahead.
        assertEquals(24 * HOUR, alarmIn(), 5_000);
        assertEquals(Integer.valueOf(1), OpenSignalNdcSdk.getLastConsentState());
        assertEquals("DISABLE_SDK", sdkJob());

        // onLoaded holds the new config before the alarm and the consent read it.
        (c = holding(held)).onLoaded(loaded);
        assertEquals(0, c.latch.getCount());
        assertSame(loaded, manager.frontConfig);
        assertEquals(2 * HOUR, alarmIn(), 5_000);
        assertEquals(Integer.valueOf(1), OpenSignalNdcSdk.getLastConsentState());
        assertTrue(SdkFacade.isEnabled());
        assertEquals("ENABLE_SDK", sdkJob());
        // Seen but not agreed: loading a config now gives consent state 0 and disables the SDK.
        agreement(true, false);
        (c = holding(null)).onLoaded(held);
        assertEquals(0, c.latch.getCount());
        assertEquals(Integer.valueOf(0), OpenSignalNdcSdk.getLastConsentState());
        // When consent is refused, neither flag may stay set.
        assertFalse(SdkFacade.isEnabled() || SdkFacade.isInitialised());
        assertEquals("DISABLE_SDK", sdkJob());

        // onUnchanged keeps the held config; the SDK starts only when the new SDK is enabled.
        (c = holding(held)).onUnchanged();
        assertEquals(0, c.latch.getCount());
        assertEquals(HOUR, alarmIn(), 5_000);
        assertFalse(SdkFacade.isInitialised());
        assertNull(OpenSignalNdcSdk.getLastConsentState());
        (c = holding(loaded)).onUnchanged();
        assertEquals(0, c.latch.getCount());
        // Only loaded has its third flag set, so the SDK starts for it and not for held.
        assertTrue(SdkFacade.isInitialised());
    }

    @Test
    public void consentNeedsSettingsTheAgreementSeenAndAgreed() {
        agreement(false, false);                // the agreement never shown is no consent
        assertFalse(manager.hasUserConsent(app));
        agreement(false, true);
        assertFalse(manager.hasUserConsent(app));
        agreement(true, false);
        assertFalse(manager.hasUserConsent(app));
        agreement(true, true);
        assertTrue(manager.hasUserConsent(app));
        // Restored in finally so that later tests still find the application.
        Application.instance = null;            // no application yet: the settings are not configured
        try {
            assertFalse(manager.hasUserConsent(app));
        } finally {
            Application.instance = app;
        }
    }
}
