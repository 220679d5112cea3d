package com.opensignal.sdk.data.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.config.model.ConfigData;
import app.config.model.ConfigEntry;
import app.config.model.ConfigExtras;
import app.config.model.LoggingConfig;
import app.config.model.ParseResult;
import app.config.model.Schedule;
import app.config.model.Server;
import app.config.model.SpeedTestConfig;
import app.config.model.TestConfig;
import app.logging.LogLevel;
import app.speedtest.test.SpeedTestController;
import app.speedtest.test.mapper.ResultMapper;
import app.speedtest.test.mapper.StatusMapper;
import app.speedtest.test.state.TestState;
import app.task.types.TransferTypes;
import app.ui.SpeedTestResultListener;
import lib.measurement.sdk.config.mapper.JobResultMappers;
import lib.measurement.sdk.task.client.TaskServiceClient;
import lib.measurement.sdk.task.connection.DefaultTaskServiceConnector;
import lib.measurement.ui.speedtest.state.TestStatus;
import meteor.test.and.grade.internet.connection.speed.RealServices;
import server.speedtest.SpeedTestServer;
import vendor.platform.sdk.di.Features;

/** A whole manual run: controller → TaskSdkService → jobs against the stand-in → statuses. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestRunTest {

    @Test
    public void manualRunReachesJustCompleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SpeedTestServer server = new SpeedTestServer()) {
            Features.getInstance().configRepository().saveResult("back", new ParseResult.ParseSuccess(config(server)));
            ServiceController<TaskSdkService> service = RealServices.wire(app, TaskSdkService.class);

            List<String> seen = new ArrayList<>();
            TestState state = new TestState();
            SpeedTestController controller = new SpeedTestController(
                    new TaskServiceClient(new DefaultTaskServiceConnector(app, null)),
                    new JobResultMappers(), new StatusMapper(), new ResultMapper(), state);
            TransferTypes[] last = new TransferTypes[1];
            controller.setListener((SpeedTestResultListener) (status, result) -> {
                seen.add(status.name() + (status.getDidError() ? "!" : ""));
                last[0] = result;
            });
            controller.bind(app);
            shadowOf(Looper.getMainLooper()).idle();
            controller.start();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("== recorded: " + started + " " + started.getExtras());
                if (started.getData() != null) service.get().onBind(started);
            }
            long until = System.currentTimeMillis() + 30_000;
            while (!seen.contains("JUST_COMPLETED") && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("== statuses " + seen);
            assertTrue(seen.toString(), seen.contains("JUST_COMPLETED"));
            assertEquals("PING_RUNNING", seen.get(0));
            assertTrue(seen.toString(), seen.containsAll(List.of("DL_PREPARING", "DL_RUNNING", "UL_PREPARING", "UL_STARTED", "UL_RUNNING")));
            assertTrue(last[0].getHasPingResult());
            assertTrue(last[0].getNetworkValue() > 0);
            assertTrue(last[0].getServiceValue() > 0);
            assertEquals("local", last[0].getServerName());
        }
    }

    private static ConfigData config(SpeedTestServer server) {
        TestConfig servers = new TestConfig(90, 415, 415, 95, 80, 50, "latency", false,
                List.of(new Server(server.downloadUrl(), "local", 1)), List.of(new Server(server.uploadUrl(), "local", 1)),
                List.of(new Server(server.pingUrl(), "local", 1)));
        SpeedTestConfig speedTest = new SpeedTestConfig(400, 400, 1, null, 2000, 3, 2000, 1000, 0L,
                400, 400, 1, null, 2000, servers);
        ConfigEntry manual = new ConfigEntry("manual", null,
                new Schedule(0, 0, 1, false, true, false, "FIXED_WINDOW", 0),
                List.of("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED", "SEND_RESULTS"), List.of(), List.of(), true, null);
        ConfigExtras extras = new ConfigExtras(null, List.of(manual), null, null, speedTest, null, new LoggingConfig(LogLevel.OFF), null);
        return new ConfigData(null, 1, 1, "hash", null, extras);
    }
}
