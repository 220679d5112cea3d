package app.config.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.security.NoSuchAlgorithmException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.secret.SecretManager;
import app.secret.crypto.AesCrypto;
import app.secret.crypto.SecretCodec;
import app.secret.storage.AppStorage;
import meteor.test.and.grade.internet.connection.speed.StandIns;
import vendor.collection.core.util.helper.Reporter;
import vendor.platform.sdk.config.SdkFacade;
import vendor.platform.sdk.di.Features;

/** Config fetch/parse/store/refresh against the stand-in config server, and the stored client secret. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkManager manager = SdkManager.getInstance();
    private final AppStorage storage = Features.getInstance().appStorage();

    @Before
    public void awaitTheStartRefreshThenAgree() throws InterruptedException {
        // Waits for the config refresh begun at application start before the agreement preferences
        // are written.
        StandIns.awaitStartRefresh();
        // Consent needs both flags; withoutConsentTheAlarmIsOnlyRescheduled overrides the second
        // with false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_has_user_seen_agreement_activity", true)
                .putBoolean("pref_has_user_agreed_to_collect_data", true).commit();
    }

    @After
    public void forgetSecret() {
        // Both must be cleared: a restart rebuilds the client secret from "sdk_secret", so
        // clearing only the in-memory one would let it come back.
        storage.getPreferences().store("sdk_secret", "");
        storage.setClientSecret(null);
    }

    @Test
    public void storedSecretIsAcceptedAndReloadedAtStartPlainIsRefused() throws Exception {
        try (StandIns s = new StandIns()) {
            SecretManager secrets = new SecretManager(new AesCrypto(), new SecretCodec(Features.getInstance().exceptionLogger()), storage);
            // A plain Base64 value is refused: updateSecret throws and stores no client secret.
            assertThrows(NoSuchAlgorithmException.class, () -> secrets.updateSecret("cGxhaW4="));
            assertNull(storage.getClientSecret());
            secrets.updateSecret(s.storedSecret());
            storage.setClientSecret(null);                      // a restart: only "sdk_secret" is left
            SdkFacade.initialise(app, "cGxhaW4=", false);
            assertEquals(s.config.baseUrl(), storage.getClientSecret().getApi());
            assertEquals(s.upload.url(), storage.getClientSecret().getData());
        }
    }

    @Test
    public void alarmFetchesStoresAndLoadsTheFrontConfig() throws Exception {
        try (StandIns s = new StandIns()) {
            new SecretManager(new AesCrypto(), new SecretCodec(Features.getInstance().exceptionLogger()), storage).updateSecret(s.storedSecret());
            // Cleared so the assertions below can only pass on a config loaded by this alarm.
            manager.frontConfig = null;
            manager.scheduleConfigAlarm(app);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // The fetch finishes asynchronously, so the main looper is idled every 20 ms until the
            // config appears or 10 s pass.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            for (long until = System.currentTimeMillis() + 10_000; manager.frontConfig == null && System.currentTimeMillis() < until; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(manager.frontConfig);
            assertEquals(86_400_000L, manager.frontConfig.refreshPeriodInMillis);
            assertEquals("stand-in-" + s.speed.baseUrl(), Features.getInstance().configRepository().load().getConfigHash());
            // The first request uses the same path and leading dc_vrs_code=1 as the URL built in
            // ConfigMappingTest.
            assertTrue(s.config.requests().get(0), s.config.requests().get(0).startsWith("/api/config/front?dc_vrs_code=1&"));
            assertNotNull(alarms.getNextScheduledAlarm());     // rescheduled at the config's period
        }
    }

    @Test
    public void sameHashIsUnchangedUnparsableFailsToTheStoredConfig() throws Exception {
        try (StandIns s = new StandIns()) {
            new SecretManager(new AesCrypto(), new SecretCodec(Features.getInstance().exceptionLogger()), storage).updateSecret(s.storedSecret());
            manager.frontConfig = null;
            // An array so the lambda can increment it.
            int[] completed = {0};
            Runnable update = () -> new ConfigUpdateTask(app, manager, () -> { completed[0]++; return Unit.INSTANCE; }).run();
            update.run();                                       // new hash: onLoaded
            Object loaded = manager.frontConfig;
            assertNotNull(loaded);
            update.run();                                       // same hash: onUnchanged keeps it
            assertSame(loaded, manager.frontConfig);
            // An unparsable body makes the next fetch fail.
            s.config.setConfig("front", "{ not a config");
            manager.frontConfig = null;
            update.run();                                       // onFailed: ensureConfig takes the stored one
            assertNotNull(manager.frontConfig);
            // The completion callback runs once per outcome, and all three runs reach the server,
            // the unchanged one included.
            assertEquals(3, completed[0]);
            assertEquals(3, s.config.requests().size());
        }
    }

    @Test
    public void aCallbackOnAnotherThreadReleasesTheWaitingRun() throws Exception {
        try (StandIns s = new StandIns()) {
            new SecretManager(new AesCrypto(), new SecretCodec(Features.getInstance().exceptionLogger()), storage).updateSecret(s.storedSecret());
            manager.frontConfig = null;
            Thread run = new Thread(() -> {
                // A Mockito static mock is active only on the thread that created it, so the mock
                // and the task run on this same thread.
                try (MockedStatic<Reporter> reporter = Mockito.mockStatic(Reporter.class)) {
                    // the fetch runs on a thread of its own, so the config callback arrives there
                    reporter.when(() -> Reporter.execute(any(), any(), any(), any())).thenAnswer(call -> {
                        // Argument 3 is the work to run; invoking it on a new thread delivers the
                        // config callback off the waiting thread.
                        Thread fetch = new Thread(() -> ((Function0<?>) call.getArgument(3)).invoke());
                        // Daemon threads cannot keep the JVM alive if the callback never releases
                        // the run.
                        fetch.setDaemon(true);
                        fetch.start();
                        return null;
                    });
                    new ConfigUpdateTask(app, manager, () -> Unit.INSTANCE).run();
                }
            });
            run.setDaemon(true);
            run.start();
            // A bounded wait: if the run is still blocked after 10 s the assertion below fails
            // instead of hanging the test.
            run.join(10_000);
            assertFalse(run.isAlive());
            assertNotNull(manager.frontConfig);
        }
    }

    @Test
    public void withoutConsentTheAlarmIsOnlyRescheduled() throws Exception {
        try (StandIns s = new StandIns()) {
            new SecretManager(new AesCrypto(), new SecretCodec(Features.getInstance().exceptionLogger()), storage).updateSecret(s.storedSecret());
            // Seen but not agreed: the task neither fetches nor loads a config, yet the alarm is
            // set again.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_has_user_seen_agreement_activity", true)
                    .putBoolean("pref_has_user_agreed_to_collect_data", false).commit();
            manager.frontConfig = null;
            new ConfigUpdateTask(app, manager, () -> Unit.INSTANCE).run();
            assertTrue(s.config.requests().isEmpty());
            assertNull(manager.frontConfig);
            assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        }
    }

    @Test
    public void backStrategyKeepsStoredItemsWhenTheNewConfigHasNone() throws Exception {
        try (StandIns s = new StandIns()) {
            // The first config has tasks; the second has the same content with an empty tasks
            // array and a new hash.
            Features.getInstance().configFetcher().applyConfig(s.config("with-tasks-" + s.speed.baseUrl()), false, false);
            JSONObject none = new JSONObject(s.config("no-tasks-" + s.speed.baseUrl()));
            none.getJSONObject("content").getJSONObject("config").put("tasks", new JSONArray());
            Features.getInstance().configFetcher().applyConfig(none.toString(), false, false);
            // The new hash is stored, yet the "manual" task from the first config is kept.
            assertEquals("no-tasks-" + s.speed.baseUrl(), Features.getInstance().configRepository().getConfig().getConfigHash());
            assertEquals("manual", Features.getInstance().configRepository().taskConfig("manual").getName());
        }
    }
}
