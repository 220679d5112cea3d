package com.opensignal.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import lib.measurement.sdk.config.schedule.TaskCommand
import vendor.platform.sdk.data.service.task.DisableSdkTask
import vendor.platform.sdk.data.service.task.EnableSdkTask
import vendor.platform.sdk.di.Features
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The task service. Clients bind to it and register a Messenger (MSG_REGISTER); an intent whose
 * command is TaskCommand.EXECUTE (bound or started) runs that task's jobs through TaskRunner, and
 * the run is reported to every registered client: task started, job started, job result (the
 * result's JSON), job finished, task error / stopped. Started with EnableSdkTask or
 * DisableSdkTask, it turns the task SDK on or off.
 */
class TaskSdkService : Service() {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Client messages are handled on the main thread, the same thread the posted runs start from.
     */
    private val messenger = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val client = msg.replyTo
            when (msg.what) {
                // A duplicate registration is ignored, and a message without replyTo registers
                // nothing.
                MSG_REGISTER -> if (client != null && client !in clients) clients.add(client)
                MSG_UNREGISTER -> clients.remove(client)
                else -> super.handleMessage(msg)
            }
        }
    })

    private val observer = object : TaskRunner.Observer {
        override fun onTaskStarted(testId: String) = send(MSG_TASK_STARTED, testId, null, null)
        override fun onJobStarted(testId: String, jobName: String) = send(MSG_JOB_STARTED, testId, jobName, null)
        override fun onJobResult(testId: String, jobName: String, result: String) = send(MSG_JOB_RESULT, testId, jobName, result)
        override fun onJobFinished(testId: String, jobName: String, result: String?) = send(MSG_JOB_FINISHED, testId, jobName, result)
        // Not sent: clients take the end of SEND_RESULTS as the end of the task, and a second
        // end would report the completed test again.
        override fun onTaskFinished(testId: String) {}
        override fun onTaskError(testId: String) = send(MSG_TASK_ERROR, testId, null, null)
        override fun onTaskStopped(testId: String) = send(MSG_TASK_STOPPED, testId, null, null)
    }

    override fun onBind(intent: Intent): IBinder {
        handle(intent)
        return messenger.binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let { handle(it) }
        // The service is not restarted after its process is killed.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Stops only the job running now.
        TaskRunner.stop()
        super.onDestroy()
    }

    private fun handle(intent: Intent) {
        when (intent.getStringExtra(EXTRA_COMMAND)) {
            TaskCommand.EXECUTE.name -> {
                // A missing id reads as 0, so two such runs share an id and the second is refused
                // while the first runs.
                val taskId = intent.getLongExtra(EXTRA_TASK_ID, 0L)
                val taskName = intent.getStringExtra(EXTRA_TASK_NAME) ?: return
                val shortTimeout = intent.getBooleanExtra(EXTRA_SHORT_TIMEOUT, false)
                // Posted, so a client's registration that is already queued comes first.
                mainHandler.post { TaskRunner.executeByName(taskId, taskName, shortTimeout, observer) }
            }
            // The same wake-up as the job service's: the scheduler evaluates the named task again.
            WAKE_UP -> intent.getStringExtra(EXTRA_TASK_NAME)?.let { Features.getInstance().scheduler().wakeUp(it) }
            // The command is a class's simple name, as createIntent writes it.
            EnableSdkTask::class.java.simpleName -> EnableSdkTask.execute(applicationContext)
            DisableSdkTask::class.java.simpleName -> DisableSdkTask.execute(applicationContext)
        }
    }

    private fun send(what: Int, testId: String, jobName: String?, result: String?) {
        // CopyOnWriteArrayList allows a removal during this loop, which goes on over the earlier
        // snapshot.
        for (client in clients) {
            // A new Message per client, because a sent Message cannot be sent again.
            val message = Message.obtain(null, what)
            message.data = Bundle().apply {
                putString(KEY_TEST_ID, testId)
                putString(KEY_JOB_NAME, jobName)
                putString(KEY_RESULT, result)
            }
            try {
                client.send(message)
            } catch (e: RemoteException) {
                // A client whose process is gone throws RemoteException and is dropped.
                clients.remove(client)
            }
        }
    }

    companion object {
        /** The registered clients, one list for the process (the service has one instance). */
        private val clients = CopyOnWriteArrayList<Messenger>()

        const val MSG_REGISTER = 1
        const val MSG_UNREGISTER = 2
        const val MSG_TASK_STARTED = 10
        const val MSG_JOB_STARTED = 11
        const val MSG_JOB_RESULT = 12
        const val MSG_JOB_FINISHED = 13
        const val MSG_TASK_FINISHED = 14
        const val MSG_TASK_ERROR = 15
        const val MSG_TASK_STOPPED = 16

        const val KEY_TEST_ID = "test_id"
        const val KEY_JOB_NAME = "job_name"
        const val KEY_RESULT = "result"

        const val EXTRA_COMMAND = "command"
        const val EXTRA_TASK_ID = "task_id"
        const val EXTRA_TASK_NAME = "task_name"
        const val EXTRA_SHORT_TIMEOUT = "short_timeout"

        /** The command of a task's wake-up alarm (the task is named by EXTRA_TASK_NAME). */
        const val WAKE_UP = "WAKE_UP"

        /** An intent for this service carrying command (its class name) and config's extras. */
        @JvmStatic
        fun createIntent(context: Context?, command: Any, config: Bundle?): Intent {
            // A null context fails at once with IllegalArgumentException.
            val intent = Intent(requireNotNull(context), TaskSdkService::class.java)
                .putExtra(EXTRA_COMMAND, command::class.java.simpleName)
            // The config extras go in after the command, so a config key named "command" replaces
            // it.
            config?.let { intent.putExtras(it) }
            return intent
        }
    }
}
