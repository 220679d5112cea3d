package app.speedtest.test;

import static com.opensignal.sdk.data.task.TaskSdkService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.speedtest.test.mapper.ResultMapper;
import app.speedtest.test.mapper.StatusMapper;
import app.speedtest.test.state.TestState;
import app.task.types.TransferTypes;
import app.ui.SpeedTestResultListener;
import lib.measurement.sdk.config.mapper.JobResultMappers;
import lib.measurement.sdk.task.connection.DefaultTaskServiceConnector;
import lib.measurement.sdk.task.client.TaskServiceClient;
import lib.measurement.ui.speedtest.state.TestStatus;

/** The controller as MainActivity builds it, fed the service's task messages. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestControllerTest {
    /**
     * The controller writes its current status here; tests read it back through getStatus().
     */
    private final TestState state = new TestState();
    private final List<String> seen = new ArrayList<>();
    private TransferTypes last;
    private DefaultTaskServiceConnector connector;
    private SpeedTestController controller;

    @Before
    public void bind() {
        var app = RuntimeEnvironment.getApplication();
        // The connector is kept so that send() can feed its message handler directly, with no
        // service running.
        connector = new DefaultTaskServiceConnector(app, null);
        controller = new SpeedTestController(new TaskServiceClient(connector),
                new JobResultMappers(), new StatusMapper(), new ResultMapper(), state);
        // The cast fixes the lambda's target type to SpeedTestResultListener.
        controller.setListener((SpeedTestResultListener) (s, r) -> {
            // Each report is recorded as the status name, with "!" appended when the status
            // carries the error flag, e.g. "DL_PREPARING!".
            seen.add(s.name() + (s.getDidError() ? "!" : ""));
            last = r;
        });
        controller.bind(app);
    }

    /**
     * handleMessage is called directly, so each message is handled on this thread before send()
     * returns and nothing is queued.
     */
    private void send(int what, String job, String result) {
        Message m = Message.obtain(null, what);
        m.getData().putString(KEY_JOB_NAME, job);
        m.getData().putString(KEY_RESULT, result);
        connector.getMessageHandler().handleMessage(m);
    }

    private void job(String t, String json) { send(MSG_JOB_RESULT, t, json); }

    /**
     * The whole ordered list is compared and then cleared, so each call checks only the reports
     * since the previous one.
     */
    private void expect(String... s) {
        assertEquals(List.of(s), seen);
        seen.clear();
    }

    @Test
    public void statuslessResultsKeepTheDownloadChain() {
        send(MSG_TASK_STARTED, "", null);
        job("DOWNLOAD_SPEED", "{\"value\":900}");          // no ping first: status null
        job("DOWNLOAD_SPEED", "{\"value\":1000}");
        job("DEVICE_INFO", "{\"ssid\":\"home\"}");          // wifi: no status, not reported
        job("TEST_START", "{\"entries\":[]}");               // no server entry: result kept
        job("TEST_START", "{\"entries\":[{\"name\":\"a\"},{\"name\":\"b\",\"status\":{\"enabled\":true},"
                + "\"address\":{\"ip\":16777343,\"host\":\"h\"}}]}");
        job("DOWNLOAD_SPEED", "{\"value\":1100}");
        job("DOWNLOAD_SPEED", "not json");                  // bad JSON: status from the type alone
        job("UNKNOWN", "{}");                               // no status: keeps it too
        job("DOWNLOAD_SPEED", null);                        // no metadata: ignored entirely
        // Nine job messages give four reports after the task start: each DOWNLOAD_SPEED with a
        // result. Messages without a status report nothing but still fill in the result read
        // below.
        expect("PING_RUNNING", "DL_PREPARING", "DL_RUNNING", "DL_RUNNING", "DL_RUNNING");
        assertEquals(TestStatus.DL_RUNNING, state.getStatus());
        // The last report came from the unparsable result, yet it still carries 1100 from the
        // result before it.
        assertEquals(1100L, (long) last.getNetworkValue());
        assertEquals("home", last.getWifiSsid());
        assertEquals(List.of("b", "127.0.0.1", "h"),
                List.of(last.getServerName(), last.getServerIp(), last.getServerHost()));
    }

    @Test
    public void uploadResultsOutOfOrder() {
        job("UPLOAD_SPEED", "{\"value\":10}");              // null status
        job("LATENCY", "{\"latency\":30}");
        job("DOWNLOAD_SPEED", "{\"value\":1}");
        job("UPLOAD_SPEED", "{\"value\":20}");              // still DL_PREPARING: only DL_RUNNING
        // The values 30, 40, 50 and 60 give UL_PREPARING, UL_STARTED, UL_RUNNING and UL_RUNNING,
        // in that order.
        for (int v = 30; v <= 60; v += 10) job("UPLOAD_SPEED", "{\"value\":" + v + "}");
        job("LATENCY", "{}");                               // late ping, no latency: stored as 0
        job("UPLOAD_SPEED", "{\"value\":70}");
        job("SEND_RESULTS", "{}");
        send(MSG_JOB_FINISHED, "SEND_RESULTS", null);       // JUST_COMPLETED again
        expect("UL_RUNNING", "PING_RUNNING", "DL_PREPARING", "DL_RUNNING", "UL_PREPARING", "UL_STARTED",
                "UL_RUNNING", "UL_RUNNING", "PING_RUNNING", "UL_RUNNING", "JUST_COMPLETED", "JUST_COMPLETED");
        // The late LATENCY without a field replaced the earlier 30 with 0.
        assertEquals(0, last.getPingLatency());
        assertEquals(70L, (long) last.getServiceValue());
    }

    @Test
    public void errorIsMarkedThenClearedByANewRunAndStopUnbinds() {
        send(MSG_TASK_ERROR, "", null);                     // nothing reported: not marked
        job("LATENCY", "{\"latency\":12}");
        job("DOWNLOAD_SPEED", "{\"value\":5}");
        job("DEVICE_INFO", "{\"ssid\":\"home\"}");          // no status: the error below still marks one
        send(MSG_TASK_ERROR, "", null);
        // The error repeats the last reported status, DL_PREPARING, with the flag set. The
        // DEVICE_INFO message in between did not change it.
        expect("PING_RUNNING", "DL_PREPARING", "DL_PREPARING!");
        assertEquals(12, last.getPingLatency());

        controller.start();
        send(MSG_TASK_STARTED, "", null);
        job("LATENCY", "{\"latency\":8}");
        job("DOWNLOAD_SPEED", "{\"value\":6}");
        // None of these three reports carries "!", so a new run clears the error mark.
        expect("PING_RUNNING", "PING_RUNNING", "DL_PREPARING");
        assertEquals(8, last.getPingLatency());

        controller.stop(RuntimeEnvironment.getApplication());
        // stop() must unbind the very connection the connector holds.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connector.getServiceConnection()));
    }
}
