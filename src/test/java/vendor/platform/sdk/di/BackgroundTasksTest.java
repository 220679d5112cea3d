package vendor.platform.sdk.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.config.model.ClientSecret;
import app.sdk.core.domain.location.LocationValidator;
import app.sdk.core.domain.model.DeviceLocation;
import app.sdk.core.domain.repository.LocationRepository;
import app.sdk.core.domain.task.TaskDependencies;
import app.sdk.core.domain.task.TaskListener;
import app.sdk.core.domain.task.TaskResult;
import app.telemetry.snapshot.LocationTask;
import app.task.model.ResultCallbackStub;
import com.opensignal.sdk.data.task.TaskRunner;
import e.d.b.d.receivers.BaseReceiver;
import e.d.b.d.receivers.ServiceLocator;
import e.d.b.e.strategy.ExecutionDecision;
import e.d.b.e.strategy.ItemModel;
import server.speedtest.SpeedTestServer;
import server.upload.ResultsUploadServer;
import vendor.platform.sdk.config.SdkFacade;
import vendor.platform.sdk.config.result.ResultValue;
import vendor.platform.sdk.data.service.ResultListener;
import vendor.platform.sdk.data.service.task.EnableSdkTask;

/** Enable → back config's tasks → run / wake-up / triggers → results stored and uploaded → disable. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTasksTest {

    /** The SDK's singletons keep the context they were built with: rebuild them for this test's application. */
    @Before
    public void freshSdk() throws Exception {
        // Every static, non-final field of ServiceLocator is cleared; final fields cannot be reset
        // this way and are left alone. setAccessible is needed for private fields.
        for (Field field : ServiceLocator.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // Clearing the instance makes Features.getInstance build again with this test's
        // application.
        Field instance = Features.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void enabledSdkRunsSchedulesWaitsUploadsAndDisableStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SpeedTestServer speed = new SpeedTestServer(); ResultsUploadServer upload = new ResultsUploadServer("/data")) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network reports Wi-Fi before any task runs.
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
            Features f = Features.getInstance();
            // The last argument is the upload server's URL, which is where results are POSTed.
            f.appStorage().setClientSecret(new ClientSecret("h", "id", "s", "c", "", "", upload.url()));
            List<String> fanned = new CopyOnWriteArrayList<>();
            // The recorder sees every onResult from the shared callback as "task/job".
            TaskRunner.getResultCallback().addListener(new Recorder(fanned));
            // Consent given and the new SDK enabled, as SdkManager.applyConsent does.
            f.configRepository().setSdkEnabled(true);
            EnableSdkTask.execute(app);

            // The bundled config is applied with its first latency endpoint pointing at the local
            // ping server.
            f.configFetcher().applyConfig(config(app, speed.pingUrl()), true, true);

            // Both waits share one 30 s deadline and poll every 20 ms.
            long until = System.currentTimeMillis() + 30_000;
            while (upload.received().isEmpty() && System.currentTimeMillis() < until) Thread.sleep(20);
            String body = upload.received().toString();
            // The first upload must hold a LATENCY result from task "now".
            assertTrue(body, body.contains("\"job_type\":\"LATENCY\"") && body.contains("\"task_name\":\"now\""));
            while (f.taskRepository().getByName("now").schedule.currentExecutionCount == 0 && System.currentTimeMillis() < until) Thread.sleep(20);
            assertEquals(1, f.taskRepository().getByName("now").schedule.currentExecutionCount);
            assertTrue(fanned.toString(), fanned.contains("now/LATENCY") && fanned.contains("now/SEND_RESULTS"));

            JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The wake-up job id is the task name's hashCode. "later" has a one-hour initial
            // delay, so it is still pending rather than run.
            JobInfo wakeUp = jobs.getPendingJob("later".hashCode());
            assertEquals("later", wakeUp.getExtras().getString("task_name"));
            // The POWER_CONNECTED trigger of task "charging" registers a BaseReceiver for that
            // action.
            assertTrue(powerReceiverRegistered(app));

            // Disabling must cancel the pending job, unregister the power receiver and leave
            // "later" with nothing to do.
            SdkFacade.disable(app);
            assertEquals(null, jobs.getPendingJob("later".hashCode()));
            assertFalse(powerReceiverRegistered(app));
            ItemModel later = f.taskRepository().getByName("later");
            assertEquals(ExecutionDecision.DO_NOTHING, f.scheduler().evaluate(later, true));
        }
    }

    @Test
    public void locationTaskRunAgainWithoutAValidFixFails() {
        Features f = Features.getInstance();
        // The one-element array lets the anonymous repository see the fix being replaced.
        DeviceLocation[] last = {new DeviceLocation(51.5, -0.1, 5f, System.currentTimeMillis(), "gps")};
        LocationRepository locations = new LocationRepository() {
            @Override public void prepare() {}
            @Override public DeviceLocation getLastLocation() { return last[0]; }
            @Override public void addListener(LocationListener listener) {}
            @Override public void removeListener(LocationListener listener) {}
            @Override public void requestLocationUpdate() {}
        };
        LocationTask task = new LocationTask("LOCATION", true, locations, new LocationValidator(f.configRepository()),
                f.configRepository(), new TaskDependencies());
        List<String> outcomes = new ArrayList<>();
        task.listener = new TaskListener() {
            @Override public void onResult(String taskName, TaskResult result) { outcomes.add("result"); }
            @Override public void onError(String taskName, String message) { outcomes.add("error"); }
        };
        // The first run finds a fix and reports a result.
        task.run(1, "t", null, true);
        last[0] = null;
        task.run(2, "t", null, true);                       // no update arrives before the timeout
        assertEquals(List.of("result", "error"), outcomes);
    }

    @Test
    public void resultCallbackDropsDuplicatesAndUpdatesWithin50ms() throws Exception {
        ResultCallbackStub stub = new ResultCallbackStub(new app.sdk.core.engine.data.ConfigTimer() {});
        List<String> seen = new CopyOnWriteArrayList<>();
        Recorder recorder = new Recorder(seen);
        // The same listener is added twice, yet each event is recorded once.
        stub.addListener(recorder);
        stub.addListener(recorder);
        stub.onUpdate("t", "k", new ResultValue(0, "a"));
        stub.onUpdate("t", "k", new ResultValue(0, "b"));
        // After a 60 ms pause, repeats of both values already seen for t/k are dropped. Only
        // onReset("t") lets value "a" through again, and the reset itself reaches the listener as
        // "t/reset".
        Thread.sleep(60);
        stub.onUpdate("t", "k", new ResultValue(0, "b"));
        stub.onUpdate("t", "k", new ResultValue(0, "a"));
        stub.onReset("t");
        stub.onUpdate("t", "k", new ResultValue(0, "a"));
        assertEquals(List.of("u:a", "u:b", "t/reset", "u:a"), seen);
    }

    private static boolean powerReceiverRegistered(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof BaseReceiver
                && w.intentFilter.hasAction(Intent.ACTION_POWER_CONNECTED));
    }

    /** The bundled back config with three tasks: one to run now, one for later, one waiting for power. */
    private static String config(Application application, String pingUrl) throws Exception {
        String bundled;
        // The raw resource is read whole as UTF-8 JSON.
        try (InputStream in = application.getResources().openRawResource(app.sdk.core.R.raw.task_config)) {
            bundled = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject doc = new JSONObject(bundled);
        JSONObject config = doc.getJSONObject("content").getJSONObject("config");
        config.getJSONObject("speedtest").getJSONObject("test_config").getJSONArray("latency_servers")
                .getJSONObject(0).put("endpoint", pingUrl);
        // The bundled task list is replaced with exactly these three tasks.
        config.put("tasks", new JSONArray()
                .put(task("now", 0, 20_000, "[]"))
                .put(task("later", 3_600_000, 3_600_000, "[]"))
                .put(task("charging", 0, 20_000, "[\"POWER_CONNECTED\"]")));
        return doc.toString();
    }

    private static JSONObject task(String name, long delay, long period, String triggers) throws Exception {
        // The name is spliced in unescaped, so it must not contain quotes. triggers must be JSON
        // array text such as "[]". Every task runs LATENCY then SEND_RESULTS.
        return new JSONObject("{\"name\":\"" + name + "\",\"schedule\":{\"initial_delay_in_ms\":" + delay
                + ",\"repeat_period_in_ms\":" + period + ",\"repeat_count\":0,\"manual_execution\":false,"
                + "\"consent_required\":false,\"schedule_type\":\"ROLLING_WINDOW\"},\"jobs\":[\"LATENCY\",\"SEND_RESULTS\"],"
                + "\"execution_triggers\":" + triggers + ",\"interruption_triggers\":[],\"is_network_intensive\":false}");
    }

    /**
     * onUpdated records "u:value", onResult records "case/key" and onReset records "case/reset";
     * the other callbacks are ignored.
     */
    private static final class Recorder implements ResultListener {
        private final List<String> seen;

        Recorder(List<String> seen) {
            this.seen = seen;
        }

        @Override public void onChanged(String taskCase, String taskKey, String value) {}
        @Override public void onUpdated(String taskCase, String taskKey, String value) { seen.add("u:" + value); }
        @Override public void onValue(int code, String text) {}
        @Override public void onResult(String taskCase, String taskKey, String value) { seen.add(taskCase + "/" + taskKey); }
        @Override public void onReset(String taskCase) { seen.add(taskCase + "/reset"); }
    }
}
