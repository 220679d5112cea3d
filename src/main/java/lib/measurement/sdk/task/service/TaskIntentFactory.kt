package lib.measurement.sdk.task.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.opensignal.sdk.data.task.TaskSdkService
import lib.measurement.sdk.config.schedule.TaskCommand

/** Builds the task service intents that carry a command for one task. */
class TaskIntentFactory {
    /**
     * requireNotNull throws IllegalArgumentException for a null context before any intent is
     * built. The command travels as its enum name, so the service reads it back by name.
     */
    companion object {
        /**
         * The data Uri is new on every call: a bind compares intents without their extras, so
         * without it an EXECUTE bind would reuse an earlier binding and onBind would not run.
         */
        fun create(context: Context?, taskId: Long, taskName: String, command: TaskCommand, shortTimeout: Boolean): Intent =
            Intent(requireNotNull(context), TaskSdkService::class.java)
                .setData(Uri.parse("task://$taskId/${System.nanoTime()}"))
                .putExtra(TaskSdkService.EXTRA_COMMAND, command.name)
                .putExtra(TaskSdkService.EXTRA_TASK_ID, taskId)
                .putExtra(TaskSdkService.EXTRA_TASK_NAME, taskName)
                .putExtra(TaskSdkService.EXTRA_SHORT_TIMEOUT, shortTimeout)
    }
}
