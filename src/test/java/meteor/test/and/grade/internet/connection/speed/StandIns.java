package meteor.test.and.grade.internet.connection.speed;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.Resources;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import app.secret.SecretManager;
import app.secret.crypto.AesCrypto;
import app.secret.crypto.SecretCodec;
import server.config.ConfigApiServer;
import server.speedtest.SpeedTestServer;
import server.upload.ResultsUploadServer;
import vendor.platform.sdk.config.FrontConfigUpdater;
import vendor.platform.sdk.config.SdkFacade;
import vendor.platform.sdk.di.Features;

/**
 * For tests and the start runner: the stand-in servers on 127.0.0.1 (ephemeral ports) serve, as
 * "front" and "back", the bundled task_config with the speed-test stand-in as its servers; install()
 * gives SecretManager a client secret in its stored '&' form naming the config and upload servers,
 * then fetches the back config as the app fetches a config (ConfigUrlBuilder → ConfigClient →
 * BackStrategy → ConfigRepository and the task store).
 */
public final class StandIns implements AutoCloseable {
    public final ConfigApiServer config = new ConfigApiServer("/api");
    public final SpeedTestServer speed = new SpeedTestServer();
    public final ResultsUploadServer upload = new ResultsUploadServer("/data");

    public StandIns() throws IOException {
        String json = config("stand-in-" + speed.baseUrl());
        // Front and back serve the same JSON.
        config.setConfig("front", json).setConfig("back", json);
    }

    /** The bundled task_config with this hash, 400 ms transfers and the speed-test stand-in as every server. */
    public String config(String hash) throws IOException {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        try (InputStream in = res.openRawResource(app.sdk.core.R.raw.task_config)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("bundled-task-config-1", hash).replace("Bundled placeholder", "stand-in")
                    .replaceAll("\"(download|upload)_duration_(bg|fg)\": \\d+", "\"$1_duration_$2\": 400")
                    .replaceFirst("http://speedtest.invalid/", speed.pingUrl())
                    .replaceFirst("http://speedtest.invalid/", speed.downloadUrl())
                    .replaceFirst("http://speedtest.invalid/", speed.uploadUrl());
        }
    }

    /** SecretManager's stored form: a Base64 AES key, then id, secret, hmac, code, sentryUrl, api, data encrypted with it. */
    public String storedSecret() throws Exception {
        SecretCodec codec = new SecretCodec(Features.getInstance().exceptionLogger());
        // A fresh random key is used on each call, so two calls never return the same string.
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        StringBuilder out = new StringBuilder(codec.getBase64().encode(key));
        // The order must follow SecretManager's field order given above. The result has 8
        // '&'-separated parts: the key, then 7 encrypted fields.
        for (String field : new String[] {"client-1", "secret-1", "aG1hYy1rZXk=", "code-1", "", config.baseUrl(), upload.url()}) {
            out.append('&').append(codec.getBase64().encode(codec.getAes().encrypt(key, field.getBytes(StandardCharsets.UTF_8))));
        }
        return out.toString();
    }

    /** Stores the client secret through SecretManager, then fetches the back config through BackStrategy. */
    public StandIns install() throws Exception {
        Features f = Features.getInstance();
        new SecretManager(new AesCrypto(), new SecretCodec(f.exceptionLogger()), f.appStorage()).updateSecret(storedSecret());
        new FrontConfigUpdater(f.configRepository(), f.appStorage(), f.configFetcher(), f.configUrlBuilder(), f.exceptionLogger(), f.requestFactory())
                .refresh(f.configUrlBuilder().buildConfigUrl("back"));
        return this;
    }

    /** Waits for the front-config refresh that SdkManager.start runs in the background on a first run. */
    public static void awaitStartRefresh() throws InterruptedException {
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // This waits up to 5 s for the SDK to be initialised or for an alarm to be scheduled,
        // polling every 20 ms.
        for (long until = System.currentTimeMillis() + 5_000; !SdkFacade.isInitialised() && alarms.peekNextScheduledAlarm() == null
                && System.currentTimeMillis() < until; ) Thread.sleep(20);
        // This waits up to 10 s while the updater's strategy still holds a callback, i.e. while
        // the refresh is pending. Neither loop throws on timeout; the method just returns.
        for (long until = System.currentTimeMillis() + 10_000; Features.getFrontConfigUpdater() != null
                && Features.getFrontConfigUpdater().getStrategy().getCallback() != null && System.currentTimeMillis() < until; ) Thread.sleep(20);
    }

    @Override
    public void close() {
        config.close();
        speed.close();
        upload.close();
    }
}
