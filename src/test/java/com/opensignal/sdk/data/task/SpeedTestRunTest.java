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

import app.speedtest.test.SpeedTestController;
import app.speedtest.test.mapper.ResultMapper;
import app.speedtest.test.mapper.StatusMapper;
import app.speedtest.test.state.TestState;
import app.task.types.TransferTypes;
import app.ui.SpeedTestResultListener;
import lib.measurement.sdk.config.mapper.JobResultMappers;
import lib.measurement.sdk.task.client.TaskServiceClient;
import lib.measurement.sdk.task.connection.DefaultTaskServiceConnector;
import meteor.test.and.grade.internet.connection.speed.RealServices;
import meteor.test.and.grade.internet.connection.speed.StandIns;

/** A whole manual run: fetched back config → controller → TaskSdkService → jobs against the stand-in → statuses. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestRunTest {

    @Test
    public void manualRunReachesJustCompleted() throws Exception {
        // StandIns is closed when the block exits, even after a failed assertion.
        try (StandIns standIns = new StandIns().install()) {
            List<String> seen = new ArrayList<>();
            TransferTypes last = run(seen, "JUST_COMPLETED");
            assertTrue(seen.toString(), seen.contains("JUST_COMPLETED"));
            // Only the first report is checked by position. The other statuses are checked only
            // for presence, not for order or count.
            assertEquals("PING_RUNNING", seen.get(0));
            assertTrue(seen.toString(), seen.containsAll(List.of("DL_PREPARING", "DL_RUNNING", "UL_PREPARING", "UL_STARTED", "UL_RUNNING")));
            assertTrue(last.getHasPingResult());
            assertTrue(last.getNetworkValue() > 0);
            assertTrue(last.getServiceValue() > 0);
            assertEquals("stand-in", last.getServerName());
        }
    }

    @Test
    public void unreachableServerEndsInTheErrorStatus() throws Exception {
        // Nothing is listening when the run starts, so the run never gets past PING_RUNNING, and
        // its third report carries the error flag.
        new StandIns().install().close();      // the fetched config names servers that are gone
        List<String> seen = new ArrayList<>();
        run(seen, "PING_RUNNING!");
        assertEquals(List.of("PING_RUNNING", "PING_RUNNING", "PING_RUNNING!"), seen);
    }

    private static TransferTypes run(List<String> seen, String endStatus) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        {
            ServiceController<TaskSdkService> service = RealServices.wire(app, TaskSdkService.class);

            TestState state = new TestState();
            SpeedTestController controller = new SpeedTestController(
                    new TaskServiceClient(new DefaultTaskServiceConnector(app, null)),
                    new JobResultMappers(), new StatusMapper(), new ResultMapper(), state);
            // A one-element array lets the lambda store the result, because captured locals must
            // be effectively final.
            TransferTypes[] last = new TransferTypes[1];
            controller.setListener((SpeedTestResultListener) (status, result) -> {
                seen.add(status.name() + (status.getDidError() ? "!" : ""));
                last[0] = result;
            });
            controller.bind(app);
            // Posted main-looper work runs only when the looper is idled, so the bind is delivered
            // before start() is called.
            shadowOf(Looper.getMainLooper()).idle();
            controller.start();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Robolectric only records started services. Each recorded intent that carries data is
            // handed to the service's onBind here by hand.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("== recorded: " + started + " " + started.getExtras());
                if (started.getData() != null) service.get().onBind(started);
            }
            // Polls for at most 30 s. A run that never reaches endStatus returns anyway, and the
            // caller's assertions then fail.
            long until = System.currentTimeMillis() + 30_000;
            while (!seen.contains(endStatus) && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("== statuses " + seen);
            // This is null if no report arrived.
            return last[0];
        }
    }
}
