package com.opensignal.sdk.data.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.config.model.ConfigData;
import app.config.model.ConfigExtras;
import app.config.model.LoggingConfig;
import app.config.model.Server;
import app.config.model.SpeedTestConfig;
import app.config.model.TestConfig;
import app.logging.LogLevel;
import app.sdk.core.domain.repository.ConfigRepository;
import app.sdk.core.domain.task.BaseTask;
import app.sdk.core.domain.task.TaskDependencies;
import app.sdk.core.domain.task.TaskListener;
import app.sdk.core.domain.task.TaskResult;
import app.sdk.core.domain.task.TaskState;
import server.speedtest.SpeedTestServer;

/** The LATENCY / DOWNLOAD_SPEED / UPLOAD_SPEED jobs against the speed-test server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeedTestJobsTest {

    @Test
    public void jobsMeasureAgainstTheConfiguredServers() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer()) {
            ConfigRepository config = configWith(server.pingUrl(), server.downloadUrl(), server.uploadUrl());
            TaskDependencies dependencies = new TaskDependencies();

            Recorder latency = run(new LatencyJob(config, dependencies));
            assertEquals(Collections.emptyList(), latency.errors);
            assertEquals(TaskState.FINISHED, latency.job.state);
            assertEquals(List.of("TEST_START", "LATENCY"), latency.names);
            JSONObject snapshot = latency.results.get(0);
            assertTrue(snapshot.getJSONArray("entries").getJSONObject(0).getJSONObject("status").getBoolean("enabled"));
            assertTrue(latency.results.get(1).has("latency"));
            assertEquals("local", dependencies.selectedServerName);
            assertTrue(server.pings() > 0);

            Recorder download = run(new TransferSpeedJob(false, config, dependencies));
            assertEquals(Collections.emptyList(), download.errors);
            assertEquals(4, download.results.size());
            assertTrue(download.results.get(3).getLong("value") > 0);
            assertTrue(server.downloadedBytes() > 0);

            Recorder upload = run(new TransferSpeedJob(true, config, dependencies));
            assertEquals(Collections.emptyList(), upload.errors);
            assertEquals(4, upload.results.size());
            assertTrue(upload.results.get(3).getLong("value") > 0);
            assertEquals(TaskState.FINISHED, upload.job.state);
        }
    }

    @Test
    public void unreachableServerFailsTheLatencyJob() throws Exception {
        String closed;
        try (SpeedTestServer server = new SpeedTestServer()) {
            closed = server.pingUrl();
        }
        Recorder latency = run(new LatencyJob(configWith(closed, closed, closed), new TaskDependencies()));
        assertEquals(1, latency.errors.size());
        assertEquals(TaskState.ERROR, latency.job.state);
        assertEquals(List.of("LATENCY"), latency.names);
        assertNull(latency.results.get(0).opt("latency"));
    }

    private static Recorder run(BaseTask job) {
        Recorder recorder = new Recorder(job);
        job.listener = recorder;
        job.run(7L, "manual", null, false);
        return recorder;
    }

    private static ConfigRepository configWith(String ping, String download, String upload) {
        TestConfig servers = new TestConfig(90, 415, 415, 95, 80, 50, "latency", false,
                List.of(new Server(download, "local", 1)), List.of(new Server(upload, "local", 1)),
                List.of(new Server(ping, "local", 1)));
        SpeedTestConfig speedTest = new SpeedTestConfig(400, 400, 2, null, 2000, 3, 2000, 1000, 0L,
                400, 400, 2, null, 2000, servers);
        ConfigExtras extras = new ConfigExtras(null, null, null, null, speedTest, null, new LoggingConfig(LogLevel.OFF), null);
        ConfigData data = new ConfigData(null, 1, 1, "hash", null, extras);
        return (ConfigRepository) Proxy.newProxyInstance(ConfigRepository.class.getClassLoader(),
                new Class<?>[]{ConfigRepository.class},
                (proxy, method, args) -> method.getName().equals("getConfig") ? data : null);
    }

    private static final class Recorder implements TaskListener {
        final BaseTask job;
        final List<String> names = new ArrayList<>();
        final List<JSONObject> results = new ArrayList<>();
        final List<String> errors = new ArrayList<>();

        Recorder(BaseTask job) {
            this.job = job;
        }

        @Override
        public void onResult(String taskName, TaskResult result) {
            names.add(taskName);
            results.add(result.toJson());
        }

        @Override
        public void onError(String taskName, String message) {
            errors.add(message);
        }
    }
}
