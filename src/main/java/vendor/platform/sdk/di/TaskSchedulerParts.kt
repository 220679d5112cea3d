package vendor.platform.sdk.di

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.sdk.core.engine.TaskScheduler
import app.sdk.core.engine.data.RunningJobs
import app.sdk.core.engine.job.JobInfo
import com.opensignal.sdk.data.task.JobSchedulerTaskExecutorService
import com.opensignal.sdk.data.task.TaskRunner
import com.opensignal.sdk.data.task.TaskSdkService
import e.d.b.e.strategy.ItemModel

/** Runs a scheduled task's jobs through TaskRunner; the task counts as running until they end. */
class TaskRunnerJobs(private val runningJobs: RunningJobs) : TaskScheduler.Runner {
    override fun run(item: ItemModel, done: (Boolean) -> Unit) {
        val job = JobInfo(item.id)
        // The job is added before the run, so the decider sees the task as running for as long as
        // its jobs go on.
        runningJobs.add(job)
        var success = false
        TaskRunner.execute(item, false, object : TaskRunner.Observer {
            override fun onTaskStarted(testId: String) {}
            override fun onJobStarted(testId: String, jobName: String) {}
            override fun onJobResult(testId: String, jobName: String, result: String) {}
            override fun onJobFinished(testId: String, jobName: String, result: String?) {}
            // Only a finished task counts as success; an error or a stop leaves success false.
            override fun onTaskFinished(testId: String) { success = true }
            override fun onTaskError(testId: String) {}
            override fun onTaskStopped(testId: String) {}
        }) {
            // The job is removed before done is called, so anything done triggers no longer sees
            // the task as running.
            runningJobs.remove(job)
            done(success)
        }
    }
}

/**
 * A task's wake-up: a JobSchedulerTaskExecutorService job where TaskSettings asks for JobScheduler,
 * else an alarm that starts TaskSdkService; either one calls TaskScheduler.wakeUp with its name.
 */
class TaskWakeUps(private val context: Context, private val settings: TaskSettings) : TaskScheduler.WakeUps {
    override fun wakeUpAt(item: ItemModel, atMillis: Long) {
        if (settings.usesJobScheduler()) {
            JobSchedulerTaskExecutorService.schedule(context, atMillis, Bundle().apply {
                putString(TaskSdkService.EXTRA_TASK_NAME, item.name)
                putLong(TaskSdkService.EXTRA_TASK_ID, item.id)
            })
        } else {
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(AlarmManager.RTC_WAKEUP, atMillis, alarm(item))
        }
    }

    override fun cancel(item: ItemModel) {
        // The job is cancelled with the name's hashCode as its id, so the job must have been
        // scheduled under that id.
        if (settings.usesJobScheduler()) {
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(item.name.hashCode())
        } else {
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(alarm(item))
        }
    }

    /**
     * The request code is item.id.toInt(), so only the low 32 bits count; for example, 4294967297
     * gives 1. Extras take no part in matching, so cancel finds the alarm by its request code and
     * service.
     */
    private fun alarm(item: ItemModel): PendingIntent = PendingIntent.getService(
        context, item.id.toInt(),
        Intent(context, TaskSdkService::class.java)
            .putExtra(TaskSdkService.EXTRA_COMMAND, TaskSdkService.WAKE_UP)
            .putExtra(TaskSdkService.EXTRA_TASK_NAME, item.name),
        PendingIntent.FLAG_UPDATE_CURRENT
    )
}
