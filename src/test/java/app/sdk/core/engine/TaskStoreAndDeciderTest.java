package app.sdk.core.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.callback.ListenerHolder;
import app.config.callback.Trigger;
import app.config.callback.TriggerFactory;
import app.config.callback.TriggerManager;
import app.config.callback.TriggerMatcher;
import app.config.callback.TriggerTableStore;
import app.config.model.ConfigEntry;
import app.receivers.ReceiverManager;
import app.sdk.core.device.trigger.TriggerType;
import com.probe.sdk.domain.repository.ReceiverRegistry;
import app.sdk.core.domain.db.tables.DatabaseTable;
import app.sdk.core.domain.repository.ConfigRepository;
import app.sdk.core.domain.repository.SdkSettings;
import app.sdk.core.engine.TaskScheduler;
import app.sdk.core.engine.data.BlockedTasks;
import app.sdk.core.engine.data.ConfigTimer;
import app.sdk.core.engine.data.RunningJobs;
import app.sdk.core.engine.data.TaskTableStore;
import app.sdk.core.engine.job.JobInfo;
import app.sdk.core.engine.mapper.ItemMapper;
import app.sdk.core.engine.mapper.TaskEntityMapper;
import app.sdk.core.engine.schedule.ScheduleEvaluatorFactory;
import e.d.b.d.monitor.NetworkConnectionCheck;
import e.d.b.d.monitor.RunningFlag;
import e.d.b.d.receivers.ReceiverFactory;
import e.d.b.d.receivertypes.ReceiverTypeMapper;
import e.d.b.e.schedule.Schedule;
import e.d.b.e.schedule.ScheduleType;
import e.d.b.e.strategy.ExecutionDecider;
import e.d.b.e.strategy.ExecutionDecision;
import e.d.b.e.strategy.ItemModel;
import e.d.b.e.strategy.SchedulerContext;
import e.d.b.e.strategy.TaskLifecycleManager;
import e.d.b.e.strategy.TaskListener;
import e.d.b.e.strategy.TaskState;
import sdk.monitoring.core.domain.database.TaskRepository;
import sdk.monitoring.core.domain.service.ConnectivityChecker;
import storage.tables.BroadcastReceiverTable;
import storage.tables.JobResultTable;
import storage.tables.JobTable;
import storage.tables.KeyValueTable;
import storage.tables.TriggerTable;

/** The task store over JobTable, ExecutionDecider's branches and trigger use counts. */
@RunWith(RobolectricTestRunner.class)
public class TaskStoreAndDeciderTest {
    private TaskRepository database;
    private TaskTableStore store;
    private TriggerFactory triggers;
    private final BlockedTasks blocked = new BlockedTasks();
    private final RunningJobs running = new RunningJobs();
    private final RunningFlag flag = new RunningFlag();
    private boolean sdkEnabled = true;
    private boolean consent = true;
    private boolean wifiConnected = true;
    private ExecutionDecider decider;

    /**
     * All three answers follow wifiConnected, so a test changes connectivity by flipping that
     * field.
     */
    private final ConnectivityChecker connectivity = new ConnectivityChecker() {
        @Override public boolean isConnected() { return wifiConnected; }
        @Override public boolean isWifiEnabled() { return wifiConnected; }
        @Override public int getConnectionType() { return wifiConnected ? 1 : -1; }
    };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // "tasks" is the table name that the raw query and delete below also use.
        JobTable jobTable = new JobTable("tasks");
        List<DatabaseTable> tables = Arrays.<DatabaseTable>asList(new KeyValueTable(), new TriggerTable(),
                new BroadcastReceiverTable(), new JobResultTable(), jobTable);
        database = new TaskRepository(context, tables);
        triggers = new TriggerFactory(context, connectivity, new EnumMap<>(TriggerType.class));
        store = new TaskTableStore(database, jobTable, new TaskEntityMapper(triggers));
        // Only isEnabled is answered, from sdkEnabled; every other ConfigRepository call returns
        // null.
        ConfigRepository repository = (ConfigRepository) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ConfigRepository.class},
                (proxy, method, args) -> method.getName().equals("isEnabled") ? sdkEnabled : null);
        // isConsentGiven follows the consent field; every other SdkSettings call returns TRUE.
        SdkSettings settings = (SdkSettings) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SdkSettings.class},
                (proxy, method, args) -> method.getName().equals("isConsentGiven") ? consent : Boolean.TRUE);
        ConfigTimer timer = new ConfigTimer() {};
        SchedulerContext schedulerContext = new SchedulerContext(timer, new NetworkConnectionCheck(connectivity),
                triggers.create(TriggerType.POWER_CONNECTED));
        decider = new ExecutionDecider(new TriggerMatcher(), store, blocked, timer, schedulerContext, running,
                settings, repository, new ScheduleEvaluatorFactory(), flag);
    }

    @After
    public void tearDown() {
        database.close();
    }

    /**
     * Every entry has a FIXED_WINDOW schedule and the jobs LATENCY and SEND_RESULTS.
     */
    private static ConfigEntry entry(String name, long delay, long period, int repeat, boolean manual,
                                     boolean consentRequired, List<String> triggerNames) {
        return new ConfigEntry(name, "https://127.0.0.1/data",
                new app.config.model.Schedule(delay, period, repeat, false, manual, consentRequired, "FIXED_WINDOW", 0),
                Arrays.asList("LATENCY", "SEND_RESULTS"), triggerNames, Collections.<String>emptyList(), true, null);
    }

    private ItemModel item(String name, long delay, long period, int repeat, boolean manual, List<String> names) {
        // Items built here always require consent, which is what lets consent = false change the
        // decision.
        return new ItemMapper(triggers).transform(entry(name, delay, period, repeat, manual, true, names));
    }

    @Test
    public void jobTableRoundTripThroughTheHelper() {
        // "UNKNOWN" is kept among the trigger names but creates no Trigger, so only WIFI_CONNECTED
        // is read back.
        ItemModel original = item("daily", 60_000L, 86_400_000L, -1, false, Arrays.asList("WIFI_CONNECTED", "UNKNOWN"));
        store.saveTask(original);
        ItemModel read = store.getByName("daily");
        assertEquals(original.id, read.id);
        assertEquals(Arrays.asList("LATENCY", "SEND_RESULTS"), read.jobs);
        assertEquals(Arrays.asList("WIFI_CONNECTED", "UNKNOWN"), read.executionTriggerNames);
        assertEquals(1, read.triggers.size());
        assertEquals(TriggerType.WIFI_CONNECTED, read.triggers.get(0).getTriggerType());
        assertEquals(original.schedule, read.schedule);
        assertEquals(ScheduleType.FIXED_WINDOW, read.schedule.scheduleType);
        // A freshly mapped item reads back with backoff and recovered set and state READY.
        assertTrue(read.backoff);
        assertTrue(read.recovered);
        assertEquals(TaskState.READY, read.state);
        assertNull(store.getByName("other"));

        // 31743 is 0x7fff & ~(1 << 10), the same mask form as the other copies in this class.
        ItemModel waiting = ItemModel.copy(read, 0L, null, null, null, null, null, null, null, null, null,
                TaskState.WAITING_FOR_TRIGGERS, false, false, false, null, 31743);
        // Saving under an existing name replaces the row, so the count stays 1.
        store.saveTask(waiting);
        assertEquals(1, store.getTasks().size());
        assertEquals(TaskState.WAITING_FOR_TRIGGERS, store.loadEntries().get(0).state);

        // JobTable's own create statement holds every column that it writes and reads
        JobTable jobs = new JobTable("tasks");
        Cursor stored = database.getReadableDatabase().query("tasks", null, null, null, null, null, null);
        stored.moveToFirst();
        // The row is read from the helper's database and passed through fromCursor and
        // toContentValues.
        ContentValues row = jobs.toContentValues(jobs.fromCursor(stored));
        stored.close();
        // A fresh in-memory database holding only JobTable's create statement: insertOrThrow fails
        // if any column in the row is missing.
        SQLiteDatabase plain = SQLiteDatabase.create(null);
        plain.execSQL(jobs.getCreateTableSql());
        plain.insertOrThrow("tasks", null, row);
        Cursor copied = plain.query("tasks", null, null, null, null, null, null);
        copied.moveToFirst();
        // Equal values after the second read show every column survives the copy.
        assertEquals(row, jobs.toContentValues(jobs.fromCursor(copied)));
        copied.close();
        plain.close();
    }

    @Test
    public void enqueueReadyTaskStoresAReadyCopy() {
        List<String> events = new ArrayList<>();
        TaskListener listener = new TaskListener() {
            @Override public void onTaskStarted(ItemModel item) { events.add("started " + item.name); }
            @Override public void onTaskCompleted(ItemModel item, int id, boolean ok) { }
            @Override public void onTaskStopped(ItemModel item) { events.add("stopped " + item.state); }
        };
        TaskLifecycleManager manager = new TaskLifecycleManager(listener, listener, null, decider, store, flag);
        ItemModel item = ItemModel.copy(item("t", 0, 0, -1, false, Collections.<String>emptyList()), 0L, null, null,
                null, null, null, null, null, null, null, TaskState.WAITING_FOR_TRIGGERS, false, true, false, null, 0x7fff & ~(1 << 10) & ~(1 << 12));
        // The copy starts in the pipeline and waiting for triggers.
        assertTrue(item.isScheduledInPipeline);
        // enqueueReadyTask returns a READY copy out of the pipeline and stores it; the listener
        // sees two stops, both already READY.
        ItemModel ready = manager.enqueueReadyTask(item);
        assertEquals(TaskState.READY, ready.state);
        assertFalse(ready.isScheduledInPipeline);
        assertEquals(TaskState.READY, store.getByName("t").state);
        assertEquals(Arrays.asList("stopped READY", "stopped READY"), events);
    }

    @Test
    public void deciderBranches() {
        ItemModel manual = item("manual", 0, 0, 0, true, Collections.<String>emptyList());
        // A manual task with repeat 0 runs at once and skips its delay.
        assertEquals(ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY, decider.evaluateTask(manual, false));

        // Each of the next three guards (SDK disabled, task blocked, a job with this id running)
        // turns the same task into DO_NOTHING; each is undone before the next check because the
        // decider is shared.
        sdkEnabled = false;
        assertEquals(ExecutionDecision.DO_NOTHING, decider.evaluateTask(manual, false));
        sdkEnabled = true;

        blocked.block(manual.id);
        assertEquals(ExecutionDecision.DO_NOTHING, decider.evaluateTask(manual, false));
        blocked.release(manual.id);

        JobInfo job = new JobInfo(manual.id);
        running.add(job);
        assertEquals(ExecutionDecision.DO_NOTHING, decider.evaluateTask(manual, false));
        running.remove(job);

        ItemModel periodic = item("periodic", 0, 0, -1, false, Collections.<String>emptyList());
        // No delay and no triggers: runs at once unless consent is withdrawn.
        assertEquals(ExecutionDecision.EXECUTE_IMMEDIATELY, decider.evaluateTask(periodic, false));
        consent = false;
        assertEquals(ExecutionDecision.DO_NOT_HAVE_CONSENT, decider.evaluateTask(periodic, false));
        consent = true;

        ItemModel hourly = item("hourly", 3_600_000L, 3_600_000L, -1, false, Collections.<String>emptyList());
        // With a one-hour delay the result depends on the second argument: SCHEDULE when false,
        // EXECUTE_LATER when true.
        assertEquals(ExecutionDecision.SCHEDULE, decider.evaluateTask(hourly, false));
        assertEquals(ExecutionDecision.EXECUTE_LATER, decider.evaluateTask(hourly, true));

        ItemModel waiting = item("wifi", 0, 0, -1, false, Collections.singletonList("WIFI_CONNECTED"));
        // Its only trigger is WIFI_CONNECTED, which reads as unmet while wifiConnected is false.
        wifiConnected = false;
        assertEquals(ExecutionDecision.WAITING_FOR_TRIGGERS, decider.evaluateTask(waiting, false));
        wifiConnected = true;
        assertEquals(ExecutionDecision.EXECUTE_IMMEDIATELY, decider.evaluateTask(waiting, false));

        // Both schedules below end in DO_NOTHING while the SDK is enabled, consent is given and
        // nothing is blocked or running.
        Schedule used = new Schedule(ScheduleType.ROLLING_WINDOW, System.currentTimeMillis(), 0, 0, 1, 1, -1, -1, 0, 2,
                false, false, false, true);
        ItemModel usedUp = ItemModel.copy(periodic, 0L, null, null, used, null, null, null, null, null, null, null,
                false, false, false, null, 0x7fff & ~(1 << 3));
        assertEquals(ExecutionDecision.DO_NOTHING, decider.evaluateTask(usedUp, false));

        Schedule spaced = new Schedule(ScheduleType.ROLLING_WINDOW, System.currentTimeMillis(), 0, 0, -1, 1,
                System.currentTimeMillis(), -1, 60_000L, 1, false, false, false, true);
        ItemModel throttled = ItemModel.copy(periodic, 0L, null, null, spaced, null, null, null, null, null, null, null,
                false, false, false, null, 0x7fff & ~(1 << 3));
        assertEquals(ExecutionDecision.DO_NOTHING, decider.evaluateTask(throttled, false));

        // Back-off, from the first execution: closed before 12 h (and before any run); from 72 h the
        // task passes that gate and goes on to its timing check.
        long now = System.currentTimeMillis();
        // -1 means no first execution yet, so back-off stays closed.
        assertEquals(ExecutionDecision.DO_NOTHING, decider.evaluateTask(backedOff(periodic, -1L), false));
        // One hour since the first execution is under 12 h.
        assertEquals(ExecutionDecision.DO_NOTHING, decider.evaluateTask(backedOff(periodic, now - 3_600_000L), false));
        // 80 h is past 72 h, so the task reaches its timing check and is executed later.
        assertEquals(ExecutionDecision.EXECUTE_LATER, decider.evaluateTask(backedOff(periodic, now - 80 * 3_600_000L), false));
    }

    /**
     * firstRun is the first execution time in millis, -1 for none.
     */
    private static ItemModel backedOff(ItemModel item, long firstRun) {
        Schedule schedule = new Schedule(ScheduleType.ROLLING_WINDOW, System.currentTimeMillis(), 0, 0, -1, firstRun,
                -1, -1, 0, 0, true, false, false, true);
        return ItemModel.copy(item, 0L, null, null, schedule, null, null, null, null, null, null, null,
                false, false, false, null, 0x7fff & ~(1 << 3));
    }

    @Test
    public void triggerRemovedOnlyWhenOneTaskUsesIt() {
        ReceiverManager receivers = new ReceiverManager(RuntimeEnvironment.getApplication(), new ReceiverFactory(),
                new ReceiverRegistry(), new e.d.b.d.monitor.ReceiverRegistry(), new ReceiverTypeMapper(),
                Collections.<ReceiverManager.ReceiverEntry>emptyList());
        TriggerTableStore triggerStore = new TriggerTableStore(database, new TriggerTable(), triggers);
        TriggerManager manager = new TriggerManager(triggerStore, new ListenerHolder(), receivers, store);
        // create by name and by TriggerType returns the same instance.
        Trigger wifi = triggers.create("WIFI_CONNECTED");
        assertSame(wifi, triggers.create(TriggerType.WIFI_CONNECTED));
        manager.addTriggers(Collections.singletonList(wifi), true);
        assertTrue(triggerStore.hasTrigger(wifi));
        assertEquals(1, triggerStore.getTriggers().size());

        store.saveTask(item("a", 0, 0, -1, false, Collections.singletonList("WIFI_CONNECTED")));
        store.saveTask(item("b", 0, 0, -1, false, Collections.singletonList("WIFI_CONNECTED")));
        // Two tasks use the trigger, so removal keeps it.
        assertEquals(2, store.getTriggerUseCount(wifi));
        manager.removeTriggers(Collections.singletonList(wifi), false);
        assertTrue(triggerStore.hasTrigger(wifi));

        database.delete(new JobTable("tasks"), "name = ?", new String[]{"b"});
        // With one task left the trigger is removed, even though task "a" still names it.
        assertEquals(1, store.getTriggerUseCount(wifi));
        manager.removeTriggers(Collections.singletonList(wifi), false);
        assertFalse(triggerStore.hasTrigger(wifi));
    }

    @Test
    public void schedulerRunsWaitsAndSetsWakeUps() {
        ReceiverManager receivers = new ReceiverManager(RuntimeEnvironment.getApplication(), new ReceiverFactory(),
                new ReceiverRegistry(), new e.d.b.d.monitor.ReceiverRegistry(), new ReceiverTypeMapper(),
                Collections.<ReceiverManager.ReceiverEntry>emptyList());
        ListenerHolder holder = new ListenerHolder();
        TriggerManager triggerManager = new TriggerManager(new TriggerTableStore(database, new TriggerTable(), triggers),
                holder, receivers, store);
        List<String> ran = new ArrayList<>();
        List<String> wakeUps = new ArrayList<>();
        // The runner records each name and reports success at once; wake-ups only record names.
        TaskScheduler scheduler = new TaskScheduler(decider, store, triggerManager, flag,
                (item, done) -> { ran.add(item.name); done.invoke(true); return; },
                new TaskScheduler.WakeUps() {
                    @Override public void wakeUpAt(ItemModel item, long atMillis) { wakeUps.add(item.name); }
                    @Override public void cancel(ItemModel item) { }
                });
        // The scheduler hears trigger changes through the holder, which is how the refresh below
        // runs "onwifi".
        holder.listener = scheduler;
        // Off, so "onwifi" starts out waiting.
        wifiConnected = false;
        scheduler.schedule(Arrays.asList(
                item("manual", 0, 0, 0, true, Collections.<String>emptyList()),
                item("once", 0, 0, 0, false, Collections.<String>emptyList()),
                item("hourly", 3_600_000L, 3_600_000L, -1, false, Collections.<String>emptyList()),
                item("onwifi", 0, 0, 0, false, Collections.singletonList("WIFI_CONNECTED"))));
        // Of the four only "once" runs here: "manual" is not run by schedule, "hourly" gets a
        // wake-up and stays in the pipeline, and "onwifi" waits.
        assertEquals(Collections.singletonList("once"), ran);
        // One completed run raises the stored execution count to 1.
        assertEquals(1, store.getByName("once").schedule.currentExecutionCount);
        assertEquals(Collections.singletonList("hourly"), wakeUps);
        assertTrue(store.getByName("hourly").isScheduledInPipeline);
        assertEquals(TaskState.WAITING_FOR_TRIGGERS, store.getByName("onwifi").state);

        wifiConnected = true;
        // Refreshing the tracker after WiFi returns fires the trigger; the waiting task runs and
        // is stored READY.
        triggers.create(TriggerType.WIFI_CONNECTED).stateTracker.refresh();
        assertEquals(Arrays.asList("once", "onwifi"), ran);
        assertEquals(TaskState.READY, store.getByName("onwifi").state);
    }
}
