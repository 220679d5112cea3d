/*
 * Runs speed tests through a task service client and reports progress to a listener. bind wires
 * the connector to the client and attaches the private callback, so results reach the listener
 * only after bind has run. start finds or builds the "manual" task and binds the service with an
 * execute intent. The callback then turns each job result into fields of the shared TestState
 * result and a status derived from the stored one, reporting each change. stop detaches the
 * callback and unbinds and stops the service.
 */
package app.speedtest.test

import android.content.Context
import android.content.Intent
import android.text.format.Formatter

import com.opensignal.sdk.data.task.TaskSdkService

import app.speedtest.test.mapper.ResultMapper
import app.speedtest.test.mapper.StatusMapper
import app.task.types.TransferTypes
import app.speedtest.test.state.TestState
import app.ui.SpeedTestResultListener

import vendor.platform.sdk.di.Features
import lib.measurement.sdk.config.mapper.JobResultMappers
import lib.measurement.sdk.config.schedule.TaskCommand
import lib.measurement.sdk.task.client.TaskServiceClient
import lib.measurement.sdk.task.connection.DefaultTaskServiceConnector
import lib.measurement.sdk.task.job.MeasurementType
import lib.measurement.sdk.task.job.result.ConfigSnapshot
import lib.measurement.sdk.task.job.result.NetworkResult
import lib.measurement.sdk.task.job.result.PingResult
import lib.measurement.sdk.task.job.result.ServiceResult
import lib.measurement.sdk.task.job.result.WifiResult
import lib.measurement.sdk.task.service.TaskIntentFactory
import lib.measurement.sdk.task.service.command.BindServiceCommand
import lib.measurement.ui.speedtest.state.TestStatus

import org.json.JSONObject

class SpeedTestController(
    private val serviceHolder: TaskServiceClient,
    private val resultParsers: JobResultMappers,
    private val statusMapper: StatusMapper,
    private val resultMapper: ResultMapper,
    private val testState: TestState
) : SpeedTestManager {
    /**
     * The listener is replaced by each setListener call, and every report casts it to
     * SpeedTestResultListener.
     */
    private var listener: SpeedTestManager.Listener? = null

    /**
     * Service events arrive here once bind has set it as the client's task callback; all of them
     * read and write the shared testState.
     */
    private val callback = object : TaskServiceClient.Callback {
        /**
         *
         * the speedtest has started. reset the result
         * and report [TestStatus.PING_RUNNING]
         *
         * @param testId - which test has started
         */
        override fun onTaskStarted(testId: String) {
            // A new test drops the previous result; the report passes a second fresh TransferTypes
            // rather than the stored one.
            testState.result = TransferTypes()
            listener?.let { (it as SpeedTestResultListener).onResult(TestStatus.PING_RUNNING, TransferTypes()) }
        }

        /**
         * ------the test errored.-------
         *
         * marks the current status as errored and reports it
         *
         * @param testId - test that has errored
         */
        override fun onTaskError(testId: String) {
            val status = testState.status

            // With no stored status, for example after onTaskFinished has cleared it, the error is
            // not marked or reported.
            status?.let { errorStatus ->
                errorStatus.setDidError()
                val result = testState.result
                // final result data and status
                listener?.let { (it as SpeedTestResultListener).onResult(errorStatus, result) }
            }
        }

        /**
         * ------------the status is being tracked  -------------
         *
         * parse job results into [TestStatus]
         * at this stage we are getting all the data necessary from speedtest
         *
         * @param testId - test identifier
         * @param messageType - name of the job that produced the result
         * @param metaData - JSON result of the job
         */
        override fun onJobResult(testId: String, messageType: String, metaData: String?) {
            /* ----------------------------------------------
            * - store and update test status for each test  -
            *  ----------------------------------------------
            * */
            if (metaData != null) {
                // An unrecognised job name gives null here, which skips parsing; the status
                // mapping below still runs on the raw string.
                val testCase = MeasurementType.fromString(messageType)

                val metaDataResult = testCase?.let { type ->
                    try {
                        // Most types are parsed from a JSONObject, while TEST_START takes the raw
                        // string; any exception, including malformed JSON, yields null, so that
                        // job changes no result field.
                        with(resultParsers) {
                            when (type) {
                                MeasurementType.LATENCY -> latencyMapper.fromJson(JSONObject(metaData))
                                MeasurementType.LOCATION -> locationMapper.fromJson(JSONObject(metaData))
                                MeasurementType.DEVICE_INFO -> deviceInfoMapper.fromJson(JSONObject(metaData))
                                MeasurementType.PERMISSIONS -> permissionsMapper.fromJson(JSONObject(metaData))
                                MeasurementType.DOWNLOAD_SPEED -> downloadSpeedMapper.fromJson(JSONObject(metaData))
                                MeasurementType.TEST_START -> testStartMapper.fromJsonString(metaData)
                                MeasurementType.UPLOAD_SPEED -> uploadSpeedMapper.fromJson(JSONObject(metaData))
                                MeasurementType.SEND_RESULTS -> sendResultsMapper.fromJson(JSONObject(metaData))
                                else -> null
                            }
                        }
                    }
                    catch (ex: Exception) {
                        null
                    }
                }

                // test status expected to be altered
                val testStatus = when (messageType) {
                    "LATENCY" -> TestStatus.PING_RUNNING
                    "DOWNLOAD_SPEED" -> TestStatus.DL_RUNNING
                    "UPLOAD_SPEED" -> TestStatus.UL_RUNNING
                    "SEND_RESULTS" -> TestStatus.JUST_COMPLETED
                    else -> {
                        // Other jobs, such as LOCATION or DEVICE_INFO, give no status, so they may
                        // update the result without any report.
                        null
                    }
                }

                /* --------------------------------------------
                * - convert and update result based on status  -
                *  --------------------------------------------
                * */
                val testResult = testState.result

                /* ----------------------------
                 * - update result information  -
                 *  ----------------------------
                 * */
                when (metaDataResult) {
                    is ConfigSnapshot -> {
                        // Uses the enabled entry, otherwise the first one; an empty entries list
                        // leaves the result as it is.
                        val location = metaDataResult.entries
                                /* -----------------------------
                                 * - the entry that is enabled  -
                                 *  -----------------------------
                                 * */
                                .find {
                                    it.status?.enabled == true
                                }
                                /* -----------------------------------
                                 * - otherwise fall back to the first  -
                                 *  -----------------------------------
                                 * */
                            ?: metaDataResult.entries.firstOrNull()

                        // Both server name fields get the same entry name; each optional field
                        // below is written only when present, so missing values keep what an
                        // earlier result stored.
                        if (location != null) testResult.apply {
                            serverName = location.name
                            selectedServerName = location.name
                            location.address
                                ?.let { address ->
                                address.ip?.let { ip ->
                                    Formatter.formatIpAddress(ip)?.let {
                                        serverIp = it
                                    }
                                }
                                address.host?.let {
                                    serverHost = it
                                }
                                }
                            // Latitude and longitude are set independently; a missing one leaves
                            // its previous value.
                            location.coordinates?.latitude?.let { serverLatitude = it }
                            location.coordinates?.longitude?.let { serverLongitude = it }
                        }
                    }
                    /**
                     * ---------------------
                     * - current Wifi used -
                     * ---------------------
                     * */
                    is WifiResult -> {
                        // A null SSID keeps the previously stored one.
                        metaDataResult.ssid?.also { testResult.wifiSsid = it }
                    }
                    /**
                     * ------------------
                     * - network result -
                     * ------------------
                     * */
                    is NetworkResult -> {
                        // The flag marks that a network value was received, since the value itself
                        // may be null or default.
                        testResult.hasNetworkResult = true
                        testResult.networkValue = metaDataResult.value
                    }
                    /**
                     * ------------------
                     * - service result -
                     * ------------------
                     * */
                    is ServiceResult -> {
                        // The flag marks that a service value was received.
                        testResult.hasServiceResult = true
                        testResult.serviceValue = metaDataResult.value
                    }
                    /* --------
                   * - ping -
                   *  --------
                   * */
                    is PingResult -> {
                        testResult.hasPingResult = true
                        // A null latency is stored as 0 rather than left unchanged; a non-null one
                        // goes through toInt().
                        testResult.pingLatency = metaDataResult.latency?.toInt() ?: 0
                    }
                }

                /* ------------------------------------------------
                 * - derive the reported status from the previous  -
                 *  ------------------------------------------------
                 * */
                val transformedStatus = when (testStatus) {
                    // A download result becomes DL_PREPARING when the stored status is
                    // PING_RUNNING or null, otherwise DL_RUNNING. So the first DOWNLOAD_SPEED
                    // after ping reports DL_PREPARING and the next reports DL_RUNNING.
                    TestStatus.DL_PREPARING, TestStatus.DL_RUNNING -> {
                        val status = testState.status

                        when (status) {
                            TestStatus.PING_RUNNING -> TestStatus.DL_PREPARING
                            null -> TestStatus.DL_PREPARING
                            else -> TestStatus.DL_RUNNING
                        }
                    }

                    // Upload results step through a chain from the stored status: DL_RUNNING gives
                    // UL_PREPARING, then UL_STARTED, then UL_RUNNING, which repeats. A stored
                    // DL_PREPARING gives DL_RUNNING first, so the upload states begin one result
                    // later.
                    TestStatus.UL_PREPARING, TestStatus.UL_RUNNING -> {
                        val status = testState.status

                        when (status) {
                            null -> TestStatus.UL_RUNNING
                            TestStatus.DL_PREPARING -> TestStatus.DL_RUNNING
                            TestStatus.UL_PREPARING -> TestStatus.UL_STARTED
                            TestStatus.UL_STARTED -> TestStatus.UL_RUNNING
                            TestStatus.DL_RUNNING -> TestStatus.UL_PREPARING
                            TestStatus.UL_RUNNING -> TestStatus.UL_RUNNING
                            else -> TestStatus.UL_RUNNING
                        }
                    }

                    // Jobs that map to no status leave transformedStatus null, which keeps the
                    // stored status and skips the report.
                    null -> null
                    else -> testStatus
                }

                // A result with no status keeps the stored one, so the chain goes on where it was.
                with(testState) {
                    result = testResult
                    if (transformedStatus != null) status = transformedStatus
                }

                transformedStatus?. let {
                    // The report uses the merged result, so each status comes with every field
                    // gathered so far.
                    listener?.let { (it as SpeedTestResultListener).onResult(transformedStatus, testResult) }
                }
            }
        }

        /**
         * the test has finished: report [TestStatus.JUST_COMPLETED] and clear the status
         */
        override fun onTaskFinished(testId: String, message: String) {
            // Clearing the status after the report means a later onTaskError reports nothing, and
            // the next download result starts again from DL_PREPARING.
            listener?.let { (it as SpeedTestResultListener).onResult(TestStatus.JUST_COMPLETED, testState.result) }
            testState.status = null
        }

        override fun onJobFinished(testId: String, jobName: String, result: String?) {
            // Finishing the SEND_RESULTS job is treated as the end of the task, with an empty
            // message.
            if (jobName == "SEND_RESULTS") {
                onTaskFinished(testId, "")
            }
        }

        // Stops and job starts are ignored, so they neither change testState nor reach the
        // listener.
        override fun onTaskStopped() {}

        override fun onJobStarted(testId: String, jobName: String, result: String?) {}
    }

    override fun setListener(listener: SpeedTestManager.Listener) {
        // Only one listener is kept; the previous one stops receiving reports.
        this.listener = listener
    }

    override fun stop(context: Context) {
        serviceHolder.apply {
            // The callback is detached and the connection unbound before the service stops. The
            // stop uses the connector's context rather than the passed one, and requireNotNull
            // throws IllegalArgumentException if that context is null.
            taskCallback = null
            val serviceContext = requireNotNull(connector.context) { "Cannot stop the service with a null context" }
            serviceContext.unbindService(connector.serviceConnection)
            serviceContext.stopService(Intent(serviceContext, TaskSdkService::class.java))
        }
    }

    override fun start(): Boolean {
        // A start while a test is in progress keeps the stored status, so the status chain goes on
        // from where it was.
        if (!testState.isInProgress()) testState.status = null
        val connector = serviceHolder.connector
        val serviceContext = connector.context

        // A stored "manual" task is used first. Otherwise, if no config has been loaded, an update
        // is requested before the task config is looked up and mapped; a missing config leaves
        // task null.
        var task = Features.getInstance().taskRepository().getByName("manual")
        if (task == null) {
            if (Features.getInstance().configRepository().latestConfig() == null) {
                Features.getInstance().configFetcher().updateConfig(false)
            }
            val taskConfig = Features.getInstance().configRepository().taskConfig("manual")
            task = if (taskConfig != null) {
                Features.getInstance().taskMapper().transform(taskConfig)
            } else {
                null
            }
        }

        val intent = task?.let {
            // The intent carries the task id and name with the EXECUTE command.
            TaskIntentFactory.create(serviceContext, it.id, it.name, TaskCommand.EXECUTE, false)
        }
        if (intent != null) {
            // The intent is built with the possibly null context, but binding dereferences it with
            // !!, so a null context throws NullPointerException here.
            connector.context!!.bindService(
                intent,
                connector.serviceConnection,
                Context.BIND_AUTO_CREATE
            )
        }
        // True only when a task was found and bound.
        return intent != null
    }

    /**
     * Inside with, this is serviceHolder, so the client itself becomes the connector's connection
     * and task listener, with a new message handler on each call.
     */
    override fun bind(context: Context) {
        with(serviceHolder) {
            connector.connectionListener = this
            connector.messageHandler = DefaultTaskServiceConnector.MessageHandler(connector)
            connector.taskListener = this

            // Attaching the callback before binding lets results arriving through the new
            // connection reach the listener.
            taskCallback = callback
            val serviceContext = connector.context
            // The bind intent uses BindServiceCommand and the connector's service config; the
            // context parameter is not used.
            val intent = TaskSdkService.createIntent(serviceContext, BindServiceCommand(), connector.serviceConfig)
            connector.context!!.bindService(intent, connector.serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }
}
