package vendor.platform.sdk.di

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.config.ConfigConverter
import app.config.callback.ListenerHolder
import app.config.callback.TriggerFactory
import app.config.callback.TriggerMatcher
import app.config.callback.TriggerManager
import app.config.callback.TriggerStore
import app.config.callback.TriggerTableStore
import app.config.model.ConfigEntry
import app.receivers.ReceiverManager
import app.sdk.core.device.trigger.TriggerType
import app.sdk.core.engine.TaskScheduler
import app.sdk.core.engine.data.BlockedTasks
import app.sdk.core.engine.data.RunningJobs
import app.sdk.core.engine.data.TaskTableStore
import app.sdk.core.engine.schedule.ScheduleEvaluatorFactory
import e.d.b.d.monitor.RunningFlag
import e.d.b.e.strategy.ExecutionDecider
import e.d.b.e.strategy.SchedulerContext
import app.sdk.core.engine.mapper.ItemMapper
import app.sdk.core.engine.mapper.TaskEntityMapper
import com.probe.sdk.domain.repository.ReceiverRegistry
import e.d.b.d.monitor.ReceiverRegistry as ReceiverCacheRegistry
import e.d.b.d.receivers.ReceiverFactory
import e.d.b.d.receivers.ServiceLocator
import e.d.b.d.receivertypes.ReceiverTypeMapper
import e.d.b.e.strategy.BackStrategy
import e.d.b.e.strategy.ConfigView
import e.d.b.e.strategy.ItemModel
import sdk.monitoring.core.domain.database.TaskRepository
import sdk.monitoring.core.domain.service.ConnectivityChecker
import storage.tables.BroadcastReceiverTable
import storage.tables.JobResultTable
import storage.tables.JobTable
import storage.tables.KeyValueTable
import storage.tables.TriggerTable
import app.config.json.CoreConfigMapper
import app.config.json.JobListMapper
import app.config.json.LocationConfigConverter
import app.config.json.PacketConfigConverter
import app.config.json.PlaybackConfigConverter
import app.config.json.RootConfigMapper
import app.config.json.ScheduleMapper
import app.config.json.SdkConfigConverter
import app.config.json.ServerListConverter
import app.config.json.SpeedTestConfigConverter
import app.config.json.PacketTestListConverter
import app.config.json.SpeedTestMapper
import app.config.json.VideoQualityConverter
import app.config.model.LocationConfig
import app.config.model.PacketConfig
import app.config.model.PacketTest
import app.config.model.ParseResult
import app.config.model.PlaybackConfig
import app.config.model.PlaybackTest
import app.config.model.SdkConfig
import app.config.model.Server
import app.config.model.SpeedTestConfig
import app.config.model.TestConfig
import app.data.settings.NetworkSettings
import app.device.AndroidVersion
import app.logging.ExceptionLogger
import app.logging.LogcatExceptionLogger
import app.sdk.core.domain.repository.AndroidLocationRepository
import app.sdk.core.domain.repository.ConfigRepository
import app.sdk.core.domain.repository.DefaultSdkSettings
import app.sdk.core.domain.repository.LocationRepository
import app.sdk.core.domain.repository.PreferencesConfigRepository
import app.sdk.core.domain.repository.SdkSettings
import app.sdk.core.engine.data.ConfigTimer
import app.secret.storage.AppStorage
import app.secret.storage.PreferencesAppStorage
import app.telephony.NetworkInfoFactory
import app.telephony.SubscriptionTelephonyMap
import app.telephony.TelephonyListener
import com.probe.sdk.common.AppInfo
import com.probe.sdk.common.EndpointProvider
import e.d.b.d.monitor.TimeProvider
import e.d.b.d.providers.ProviderFactory
import e.d.b.e.strategy.FrontStrategy
import meteor.test.and.grade.internet.connection.speed.Application
import network.config.ConfigUrlBuilder
import network.config.SubscriptionManagerStatus
import org.json.JSONArray
import org.json.JSONObject
import sdk.monitoring.core.domain.config.ClientFactory
import sdk.monitoring.core.domain.config.ConfigSource
import sdk.monitoring.core.domain.mapping.Transformer
import vendor.platform.sdk.config.FrontConfigUpdater
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The task SDK's dependency hub: builds each implementation once, from the application context,
 * and hands out the same instance to every caller.
 */
class Features private constructor(private val context: Context) {

    /**
     * Each lazy value here is built on first use under Kotlin's synchronized lazy, so each one
     * exists once per hub.
     */
    private val exceptionLogger: ExceptionLogger by lazy { LogcatExceptionLogger() }

    /** The config document mapper, built from every section mapper. */
    @Suppress("UNCHECKED_CAST")
    private val rootConfigMapper: RootConfigMapper by lazy {
        val log = exceptionLogger
        // These casts are unchecked: a converter that does not handle the named types fails with
        // ClassCastException when the mapper uses it, not here.
        RootConfigMapper(
            coreConfigMapper = CoreConfigMapper(log),
            sdkConfigMapper = SdkConfigConverter(log) as ConfigConverter<JSONObject?, SdkConfig?>,
            jobListMapper = JobListMapper(ScheduleMapper(log), log),
            locationMapper = LocationConfigConverter(log) as ConfigConverter<JSONObject?, LocationConfig?>,
            udpMapper = PacketConfigConverter(
                PacketTestListConverter(log) as ConfigConverter<JSONArray, List<PacketTest>>, log
            ) as ConfigConverter<JSONObject?, PacketConfig?>,
            speedTestMapper = SpeedTestConfigConverter(
                SpeedTestMapper(ServerListConverter(log) as ConfigConverter<JSONArray?, List<Server>?>, log)
                        as ConfigConverter<JSONObject, TestConfig>, log
            ) as ConfigConverter<JSONObject?, SpeedTestConfig?>,
            videoMapper = PlaybackConfigConverter(
                VideoQualityConverter(log) as ConfigConverter<JSONArray, List<PlaybackTest>>, log
            ) as ConfigConverter<JSONObject?, PlaybackConfig?>
        )
    }

    private val parsers: Transformer<String, ParseResult> by lazy {
        Transformer<String, ParseResult> { rootConfigMapper.deserialize(it) }
    }

    private val configRepository: ConfigRepository by lazy {
        PreferencesConfigRepository(context, rootConfigMapper)
    }

    /**
     * The decider, its SchedulerContext and the back strategy all share this one timer object.
     */
    private val timer: ConfigTimer = object : ConfigTimer {}

    private val appStorage: AppStorage by lazy { PreferencesAppStorage(context) }

    private val androidVersion = AndroidVersion()

    private val sdkSettings: SdkSettings by lazy { DefaultSdkSettings(context, configRepository) }

    private val locationRepository: LocationRepository by lazy { AndroidLocationRepository(context) }

    /**
     * This is null on devices without a telephony service, and the listener list is then empty.
     */
    private val telephonyManager: TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    /**
     * Built with the hub: a TelephonyListener listens through a PhoneStateListener, which needs the
     * Looper of the thread creating it (the main thread, where the SDK is initialised).
     */
    private val telephonyListeners: List<TelephonyListener> =
        listOfNotNull(telephonyManager?.let { TelephonyListener(it) })

    /**
     * Lazy, so the default subscription is read on first use rather than when the hub is created.
     */
    private val networkInfoFactory: NetworkInfoFactory by lazy {
        val settings = NetworkSettings(context)
        val subscriptionStatus = SubscriptionManagerStatus(context)
        // getDefaultSubscriptionId exists only from API 24, so older versions use
        // INVALID_SUBSCRIPTION_ID.
        val defaultSubscriptionId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SubscriptionManager.getDefaultSubscriptionId()
        } else {
            SubscriptionManager.INVALID_SUBSCRIPTION_ID
        }
        NetworkInfoFactory(
            androidVersion,
            settings,
            SubscriptionTelephonyMap(telephonyManager, subscriptionStatus, settings, androidVersion, defaultSubscriptionId),
            subscriptionStatus,
            telephonyListeners,
            exceptionLogger
        )
    }

    private val configUrlBuilder: ConfigUrlBuilder by lazy {
        ConfigUrlBuilder(
            sdkSettings,
            appStorage,
            configRepository,
            androidVersion,
            object : EndpointProvider {},
            TimeProvider(),
            AppInfo(context),
            networkInfoFactory,
            locationRepository,
            SDK_VERSION_CODE
        )
    }

    private val requestFactory: ClientFactory by lazy { ProviderFactory(object : ConfigSource {}) }

    /**
     * This is an unbounded cached pool: idle threads are reused, but a burst of work can start
     * many threads.
     */
    private val executor: Executor by lazy { Executors.newCachedThreadPool() }

    private val taskSettings = TaskSettings()

    private val connectivityChecker: ConnectivityChecker by lazy { ServiceLocator.getConnectivityChecker() }

    /**
     * The database and the stores that read these tables get the same table objects, so they share
     * one definition.
     */
    private val jobTable = JobTable(JOB_TABLE)

    private val triggerTable = TriggerTable()

    /** The SDK's database with every table of storage/tables. */
    private val taskDatabase: TaskRepository by lazy {
        TaskRepository(context, listOf(jobTable, triggerTable, JobResultTable(), KeyValueTable(), BroadcastReceiverTable()))
    }

    /** Each trigger type with the device-state tracker its receiver refreshes. */
    private val triggerFactory: TriggerFactory by lazy {
        // Paired types share one tracker; for example, WIFI_ON and WIFI_OFF both refresh the wifi
        // state tracker.
        val trackers = mapOf<TriggerType, app.trigger.Trigger>(
            TriggerType.WIFI_ON to ServiceLocator.getWifiStateTracker(),
            TriggerType.WIFI_OFF to ServiceLocator.getWifiStateTracker(),
            TriggerType.WIFI_CONNECTED to ServiceLocator.getWifiConnectionTracker(),
            TriggerType.WIFI_DISCONNECTED to ServiceLocator.getWifiConnectionTracker(),
            TriggerType.POWER_CONNECTED to ServiceLocator.getPowerStateTracker(),
            TriggerType.POWER_DISCONNECTED to ServiceLocator.getPowerStateTracker(),
            TriggerType.DEVICE_SHUTDOWN to ServiceLocator.getDeviceShutdownTracker(),
            TriggerType.BATTERY_LOW to ServiceLocator.getBatteryStateTracker(),
            TriggerType.BATTERY_OKAY to ServiceLocator.getBatteryStateTracker(),
            TriggerType.SCREEN_ON to ServiceLocator.getScreenStateTracker(),
            TriggerType.SCREEN_OFF to ServiceLocator.getScreenStateTracker(),
            TriggerType.CALL_STARTED to ServiceLocator.getCallStateTracker(),
            TriggerType.CALL_ENDED to ServiceLocator.getCallStateTracker()
        )
        TriggerFactory(context, connectivityChecker, trackers)
    }

    private val taskRepository: TaskTableStore by lazy {
        TaskTableStore(taskDatabase, jobTable, TaskEntityMapper(triggerFactory))
    }

    private val taskMapper: Transformer<ConfigEntry, ItemModel> by lazy { ItemMapper(triggerFactory) }

    private val triggerStore: TriggerStore by lazy { TriggerTableStore(taskDatabase, triggerTable, triggerFactory) }

    /**
     * This is built eagerly so trackers can hold the slot early, but events reach the scheduler
     * only once building it sets the listener.
     */
    private val taskTracker = ListenerHolder()

    private val receiverManager: ReceiverManager by lazy {
        ReceiverManager(
            context,
            ReceiverFactory(),
            ReceiverRegistry(),
            ReceiverCacheRegistry(),
            ReceiverTypeMapper(),
            emptyList()
        )
    }

    private val triggerManager: TriggerManager by lazy {
        TriggerManager(triggerStore, taskTracker, receiverManager, taskRepository)
    }

    /**
     * The decider and TaskRunnerJobs share this one instance, so both see the same set of running
     * jobs.
     */
    private val runningJobs = RunningJobs()

    /**
     * The decider and the scheduler share this one flag.
     */
    private val runningFlag = RunningFlag()

    /** Evaluates each task with ExecutionDecider and runs it, wakes it up later or waits for its triggers. */
    private val scheduler: TaskScheduler by lazy {
        val decider = ExecutionDecider(
            TriggerMatcher(), taskRepository, BlockedTasks(), timer,
            SchedulerContext(timer, ServiceLocator.getWifiConnectionTracker(), triggerFactory.create(TriggerType.POWER_CONNECTED)),
            runningJobs, sdkSettings, configRepository, ScheduleEvaluatorFactory(), runningFlag
        )
        // Building the scheduler is what connects trigger events to it, so until something asks
        // for it, tracker reports have no listener.
        TaskScheduler(decider, taskRepository, triggerManager, runningFlag, TaskRunnerJobs(runningJobs), TaskWakeUps(context, taskSettings))
            .also { taskTracker.listener = it }
    }

    /** The back config's tasks go to the scheduler. */
    private val configView: ConfigView by lazy { StoredTasksView(scheduler) }

    /** The back config: stored, else the bundled res/raw/task_config; its tasks go to the view. */
    private val configFetcher: BackStrategy by lazy {
        // The back strategy shares this hub's repository, task store and trigger manager, so
        // applying a config changes the state the scheduler reads.
        BackStrategy(context, parsers, taskMapper, configRepository, configView, taskRepository, triggerManager, timer)
    }

    fun exceptionLogger(): ExceptionLogger = exceptionLogger

    /** Parses a config document into a ParseResult. */
    fun parsers(): Transformer<String, ParseResult> = parsers

    fun configRepository(): ConfigRepository = configRepository

    fun timer(): ConfigTimer = timer

    fun appStorage(): AppStorage = appStorage

    fun androidVersion(): AndroidVersion = androidVersion

    fun sdkSettings(): SdkSettings = sdkSettings

    fun locationRepository(): LocationRepository = locationRepository

    fun networkInfoFactory(): NetworkInfoFactory = networkInfoFactory

    fun configUrlBuilder(): ConfigUrlBuilder = configUrlBuilder

    /** Creates the config and HTTP clients. */
    fun requestFactory(): ClientFactory = requestFactory

    /** Runs SDK background work. */
    fun executor(): Executor = executor

    fun taskSettings(): TaskSettings = taskSettings

    fun connectivityChecker(): ConnectivityChecker = connectivityChecker

    fun taskDatabase(): TaskRepository = taskDatabase

    /** The task store. */
    fun taskRepository(): TaskTableStore = taskRepository

    /** Maps a config task entry to a task. */
    fun taskMapper(): Transformer<ConfigEntry, ItemModel> = taskMapper

    fun triggerFactory(): TriggerFactory = triggerFactory

    fun triggerStore(): TriggerStore = triggerStore

    /** The one listener slot the device-state trackers report to. */
    fun taskTracker(): ListenerHolder = taskTracker

    fun receiverManager(): ReceiverManager = receiverManager

    fun triggerManager(): TriggerManager = triggerManager

    fun configView(): ConfigView = configView

    fun scheduler(): TaskScheduler = scheduler

    fun configFetcher(): BackStrategy = configFetcher

    /** Supplies the current value of something that may change. */
    fun interface Provider<T> {
        fun current(): T
    }

    companion object {
        /** The version code of the data-collection part sent with config requests. */
        const val SDK_VERSION_CODE = "1"

        /**
         * The name of the task table; changing it points the task store at a different table.
         */
        const val JOB_TABLE = "tasks"

        @Volatile
        private var instance: Features? = null

        /** Built once (with the front strategy) and reused by every front-config update. */
        @JvmStatic
        @Volatile
        var frontConfigUpdater: FrontConfigUpdater? = null

        @JvmStatic
        @Volatile
        var frontConfigInitialiser: FrontStrategy? = null

        /** Receivers of higher priority are registered only while the SDK is enabled. */
        @JvmField
        val RECEIVER_GATE: Provider<SdkSettings> = Provider { getInstance().sdkSettings() }

        @JvmStatic
        fun getInstance(): Features {
            // Double-checked locking: instance is @Volatile, so a thread that sees it non-null
            // sees it fully built, and only the first callers take the lock.
            return instance ?: synchronized(this) {
                // The hub is built from the application context, so it is tied to no activity.
                instance ?: Features(Application.getAppContext()).also { instance = it }
            }
        }
    }
}
