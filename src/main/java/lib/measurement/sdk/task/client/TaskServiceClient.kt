package lib.measurement.sdk.task.client

import lib.measurement.sdk.task.connection.DefaultTaskServiceConnector

/** Holds a connector to the task service and passes its task events on to taskCallback. */
class TaskServiceClient(val connector: DefaultTaskServiceConnector) :
    DefaultTaskServiceConnector.ConnectionListener, DefaultTaskServiceConnector.TaskListener {

    /** Events are dropped while it is null. */
    var taskCallback: Callback? = null

    interface Callback : DefaultTaskServiceConnector.TaskListener

    /**
     * Connection changes are not passed on to taskCallback; only task events are.
     */
    override fun onConnected() {}

    override fun onDisconnected() {}

    /**
     * taskCallback is read at each event, so a callback set later receives only later events.
     */
    override fun onTaskStarted(testId: String) {
        taskCallback?.onTaskStarted(testId)
    }

    override fun onTaskError(testId: String) {
        taskCallback?.onTaskError(testId)
    }

    override fun onJobResult(testId: String, messageType: String, metaData: String?) {
        taskCallback?.onJobResult(testId, messageType, metaData)
    }

    override fun onTaskFinished(testId: String, message: String) {
        taskCallback?.onTaskFinished(testId, message)
    }

    override fun onJobFinished(testId: String, jobName: String, result: String?) {
        taskCallback?.onJobFinished(testId, jobName, result)
    }

    override fun onTaskStopped() {
        taskCallback?.onTaskStopped()
    }

    override fun onJobStarted(testId: String, jobName: String, result: String?) {
        taskCallback?.onJobStarted(testId, jobName, result)
    }
}
