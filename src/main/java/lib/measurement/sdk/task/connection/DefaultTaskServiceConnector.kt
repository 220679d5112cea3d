package lib.measurement.sdk.task.connection

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.opensignal.sdk.data.task.TaskSdkService

/**
 * A client's connection to TaskSdkService. When the service connects, the client registers its
 * messenger (messageHandler) with it; the service's task messages then arrive on the main thread
 * and go to taskListener.
 */
class DefaultTaskServiceConnector(context: Context?, val serviceConfig: Bundle?) {
    /** The application context: the binding outlives any one screen. */
    val context: Context? = context?.applicationContext

    var connectionListener: ConnectionListener? = null
    var taskListener: TaskListener? = null
    var messageHandler: MessageHandler? = null

    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val handler = messageHandler
            // Without a binder or a handler nothing is registered and no task messages arrive,
            // though onConnected is still called.
            if (service != null && handler != null) {
                val register = Message.obtain(null, TaskSdkService.MSG_REGISTER)
                // replyTo tells the service where to send its task messages.
                register.replyTo = Messenger(handler)
                // Messenger.send throws RemoteException when the service process is gone.
                Messenger(service).send(register)
            }
            connectionListener?.onConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            connectionListener?.onDisconnected()
        }
    }

    /** Maps the service's messages to the connector's taskListener. */
    class MessageHandler(private val connector: DefaultTaskServiceConnector) : Handler(Looper.getMainLooper()) {
        /**
         * Runs on the main thread, because the handler is bound to the main looper.
         */
        override fun handleMessage(msg: Message) {
            // Messages that arrive while no listener is set are dropped.
            val listener = connector.taskListener ?: return
            val data = msg.data
            // A missing test id or job name becomes an empty string; a missing result stays null.
            val testId = data.getString(TaskSdkService.KEY_TEST_ID) ?: ""
            val jobName = data.getString(TaskSdkService.KEY_JOB_NAME) ?: ""
            val result = data.getString(TaskSdkService.KEY_RESULT)
            when (msg.what) {
                TaskSdkService.MSG_TASK_STARTED -> listener.onTaskStarted(testId)
                TaskSdkService.MSG_JOB_STARTED -> listener.onJobStarted(testId, jobName, result)
                // The job name is passed on as messageType.
                TaskSdkService.MSG_JOB_RESULT -> listener.onJobResult(testId, jobName, result)
                TaskSdkService.MSG_JOB_FINISHED -> listener.onJobFinished(testId, jobName, result)
                // A null result becomes an empty message.
                TaskSdkService.MSG_TASK_FINISHED -> listener.onTaskFinished(testId, result ?: "")
                TaskSdkService.MSG_TASK_ERROR -> listener.onTaskError(testId)
                TaskSdkService.MSG_TASK_STOPPED -> listener.onTaskStopped()
                else -> super.handleMessage(msg)
            }
        }
    }

    interface ConnectionListener {
        fun onConnected()
        fun onDisconnected()
    }

    /** A task run as the service reports it. */
    interface TaskListener {
        fun onTaskStarted(testId: String)
        fun onTaskError(testId: String)
        fun onJobResult(testId: String, messageType: String, metaData: String?)
        fun onTaskFinished(testId: String, message: String)
        fun onJobFinished(testId: String, jobName: String, result: String?)
        fun onTaskStopped()
        fun onJobStarted(testId: String, jobName: String, result: String?)
    }
}
