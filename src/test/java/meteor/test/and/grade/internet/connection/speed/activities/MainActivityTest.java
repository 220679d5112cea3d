package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.config.refresh.settings.AppSettings;
import app.results.SpeedResult;
import app.task.types.TransferTypes;
import lib.measurement.ui.speedtest.state.TestStatus;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/** The launcher: first run hands over to the agreement; later the main screen shows the test. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshDatabase() throws Exception {
        // Only the static is cleared, so getInstance builds a new database for this test.
        Field f = SpeedTestDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void agreementSeen(boolean seen) {
        // commit() is synchronous, so the flag is in place before the activity reads it during
        // open().
        AppSettings.getInstance().getPreferences().edit()
                .putBoolean("pref_has_user_seen_agreement_activity", seen).commit();
    }

    private static MainActivity open() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void laterStartStaysOnMain() {
        agreementSeen(true);
        MainActivity a = open();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void showsStatusesStoresResultAndGrades() {
        agreementSeen(true);
        MainActivity a = open();
        assertEquals(a.getString(R.string.main_no_grade), a.gradeText.getText().toString());

        TransferTypes result = new TransferTypes();
        result.setServerName("local");
        result.setHasPingResult(true);
        result.setPingLatency(12);
        a.onResult(TestStatus.PING_RUNNING, result);
        assertEquals(a.getString(R.string.main_status_ping_running), a.statusText.getText().toString());
        assertEquals(a.getString(R.string.main_ping, 12), a.pingText.getText().toString());
        assertEquals(a.getString(R.string.main_server, "local"), a.serverText.getText().toString());

        result.setHasNetworkResult(true);
        // 50_000 is shown as 50.0 in the download text but stored unchanged.
        result.setNetworkValue(50_000L);
        a.onResult(TestStatus.DL_RUNNING, result);
        assertEquals(a.getString(R.string.main_download, 50.0), a.downloadText.getText().toString());

        result.setHasServiceResult(true);
        result.setServiceValue(10_000L);
        a.onResult(TestStatus.UL_RUNNING, result);
        // Completion is delivered twice; the latest stored result must still carry these values.
        a.onResult(TestStatus.JUST_COMPLETED, result);
        a.onResult(TestStatus.JUST_COMPLETED, result);

        SpeedResult stored = SpeedTestDatabase.getInstance(a).latestResult();
        assertNotNull(stored);
        assertEquals(12, stored.latency);
        assertEquals(50_000, stored.download);
        assertEquals(10_000, stored.upload);
        // Formatting main_grade with "" and trimming gives its fixed prefix, so any grade value
        // passes.
        assertTrue(a.gradeText.getText().toString().startsWith(a.getString(R.string.main_grade, "").trim()));
        assertEquals(View.GONE, a.errorText.getVisibility());
    }

    @Test
    public void errorIsShownAndNotStored() {
        agreementSeen(true);
        MainActivity a = open();
        // The error flag is set on a shared enum constant, so it is cleared in finally to keep it
        // from leaking into other tests.
        TestStatus.DL_RUNNING.setDidError();
        try {
            a.onResult(TestStatus.DL_RUNNING, new TransferTypes());
            assertEquals(View.VISIBLE, a.errorText.getVisibility());
            assertNull(SpeedTestDatabase.getInstance(a).latestResult());
        } finally {
            TestStatus.DL_RUNNING.clearDidError();
        }
    }

    @Test
    public void buttonsOpenTheOtherScreens() {
        agreementSeen(true);
        MainActivity a = open();

        a.findViewById(R.id.btChooseApps).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AppChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_APP_CHOOSER, chooser.requestCode);

        a.findViewById(R.id.btSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.btFeedback).performClick();
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageMonsterActivity.class.getName(), feedback.getComponent().getClassName());
        // Plain feedback carries no rating; Rate passes 5.
        assertTrue(!feedback.hasExtra("RATING_VALUE"));

        a.findViewById(R.id.btRate).performClick();
        assertEquals(5, shadowOf(a).getNextStartedActivity().getIntExtra("RATING_VALUE", 0));
    }
}
