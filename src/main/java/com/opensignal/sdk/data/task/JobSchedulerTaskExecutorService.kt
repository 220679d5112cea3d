package com.opensignal.sdk.data.task

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.PersistableBundle
import vendor.platform.sdk.data.service.ExecutionType
import vendor.platform.sdk.data.service.task.DisableSdkTask
import vendor.platform.sdk.data.service.task.EnableSdkTask
import vendor.platform.sdk.di.Features

/**
 * The task service's JobScheduler form, for when a started service is not allowed. A job carries
 * its request as extras: EXECUTION_TYPE (ENABLE_SDK / DISABLE_SDK) turns the task SDK on or off;
 * a task name (TaskSdkService.EXTRA_TASK_NAME, with EXTRA_TASK_ID) is that task's wake-up.
 */
class JobSchedulerTaskExecutorService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val extras = params.extras
        when (extras.getString(EXECUTION_TYPE)) {
            ExecutionType.ENABLE_SDK.name -> EnableSdkTask.execute(applicationContext)
            ExecutionType.DISABLE_SDK.name -> DisableSdkTask.execute(applicationContext)
        }
        // A task's wake-up: the scheduler evaluates the task again and runs it when its time has come.
        extras.getString(TaskSdkService.EXTRA_TASK_NAME)?.let { Features.getInstance().scheduler().wakeUp(it) }
        // False tells JobScheduler that the job is done when this method returns.
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean {
        TaskRunner.stop()
        // False means JobScheduler does not reschedule a stopped job.
        return false
    }

    companion object {
        const val EXECUTION_TYPE = "EXECUTION_TYPE"

        /** Schedules a job at atMillis (wall clock) carrying extras (string, int, long, boolean values). */
        @JvmStatic
        fun schedule(context: Context, atMillis: Long, extras: Bundle) {
            val persistable = PersistableBundle()
            for (key in extras.keySet()) {
                // PersistableBundle takes only some types. Values of other types are dropped, and
                // booleans are stored as the ints 1 and 0, so readers must use getInt.
                when (val value = extras.get(key)) {
                    is String -> persistable.putString(key, value)
                    is Int -> persistable.putInt(key, value)
                    is Long -> persistable.putLong(key, value)
                    is Boolean -> persistable.putInt(key, if (value) 1 else 0)
                }
            }
            // The same command or task name gives the same id, so JobScheduler replaces the
            // pending job instead of adding one. Different names can still hash alike.
            val id = (persistable.getString(EXECUTION_TYPE) ?: persistable.getString(TaskSdkService.EXTRA_TASK_NAME) ?: "").hashCode()
            // A time already past gives zero latency, so the job may run at once.
            val job = JobInfo.Builder(id, ComponentName(context, JobSchedulerTaskExecutorService::class.java))
                .setMinimumLatency(maxOf(0L, atMillis - System.currentTimeMillis()))
                .setExtras(persistable)
                .build()
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
        }
    }
}
