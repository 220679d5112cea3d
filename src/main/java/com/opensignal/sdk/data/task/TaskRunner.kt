package com.opensignal.sdk.data.task

import app.sdk.core.domain.db.entities.JobResultEntity
import app.sdk.core.domain.task.BaseTask
import app.sdk.core.domain.task.TaskDependencies
import app.sdk.core.domain.task.TaskListener
import app.sdk.core.domain.task.TaskResult
import app.sdk.core.domain.task.TaskState
import app.sdk.core.domain.upload.ResultsUploader
import app.task.model.ResultCallbackStub
import e.d.b.e.strategy.ItemModel
import storage.tables.JobResultTable
import vendor.platform.sdk.di.Features
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * Runs tasks: one at a time on a worker thread, each task's jobs in their order. A job ends when
 * it reports a result with state FINISHED or an error; a job that does neither within its
 * deadline is ended (SEND_RESULTS through its onDeadline, a normal finish; any other as an
 * error). An error ends the task. Each job's last result is stored in job_results for
 * SEND_RESULTS to upload, and every result goes to the observer and to resultCallback's
 * listeners.
 */
object TaskRunner {

    /** What a run reports; TaskSdkService passes it on to its bound clients. */
    interface Observer {
        fun onTaskStarted(testId: String)
        fun onJobStarted(testId: String, jobName: String)
        fun onJobResult(testId: String, jobName: String, result: String)
        fun onJobFinished(testId: String, jobName: String, result: String?)
        fun onTaskFinished(testId: String)
        fun onTaskError(testId: String)
        fun onTaskStopped(testId: String)
    }

    private const val JOB_DEADLINE_MS = 60_000L
    private const val SEND_RESULTS_DEADLINE_MS = 5_000L

    /**
     * A single thread, so queued tasks run strictly one after another.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "task-runner").apply { isDaemon = true } }
    /**
     * Holds the ids queued or running. A duplicate id is refused until its run ends.
     */
    private val running: MutableSet<Long> = Collections.newSetFromMap(ConcurrentHashMap())
    /**
     * Seeded with the start time times 1000 and then counted up, so ids are unique within a
     * process.
     */
    private val resultIds = AtomicLong(System.currentTimeMillis() * 1000)

    @Volatile
    private var currentJob: BaseTask? = null

    @Volatile
    private var stopRequested = false

    /** Fans every job result out to its listeners (taskCase = task name, taskKey = job name). */
    @JvmStatic
    val resultCallback: ResultCallbackStub by lazy { ResultCallbackStub(Features.getInstance().timer()) }

    /** The task with this name: from the task store, else the back config's entry mapped. */
    @JvmStatic
    fun findTask(name: String): ItemModel? {
        val features = Features.getInstance()
        return features.taskRepository().getByName(name)
            ?: features.configRepository().taskConfig(name)?.let { features.taskMapper().transform(it) }
    }

    /** Queues the run of the named task; false when a task with this id already runs. */
    @JvmStatic
    fun executeByName(taskId: Long, taskName: String, shortTimeout: Boolean, observer: Observer?): Boolean {
        if (!running.add(taskId)) return false
        executor.execute {
            try {
                val item = findTask(taskName)
                if (item == null) observer?.onTaskError(taskId.toString()) else runJobs(item, shortTimeout, observer)
            } finally {
                running.remove(taskId)
            }
        }
        return true
    }

    /** Queues the run of this task, then calls after once it no longer runs; false when it already runs. */
    @JvmStatic
    fun execute(item: ItemModel, shortTimeout: Boolean, observer: Observer?, after: () -> Unit): Boolean {
        if (!running.add(item.id)) return false
        executor.execute {
            try {
                runJobs(item, shortTimeout, observer)
            } finally {
                running.remove(item.id)
            }
            // Runs after the id is freed, so after may queue the same task again.
            after()
        }
        return true
    }

    /** Stops the job running now; the rest of its task is dropped. */
    @JvmStatic
    fun stop() {
        stopRequested = true
        // Runs on the caller's thread while the worker may still be inside job.run, so jobs must
        // accept onStop at the same time.
        currentJob?.let { it.onStop(it.taskId, it.taskTag) }
    }

    private fun runJobs(item: ItemModel, shortTimeout: Boolean, observer: Observer?) {
        // Reset for each task, so a stop made before this task began does not cancel it.
        stopRequested = false
        val testId = item.id.toString()
        val features = Features.getInstance()
        val factory = TaskJobFactory(features)
        val dependencies = TaskDependencies()
        observer?.onTaskStarted(testId)
        for (jobName in item.jobs) {
            if (stopRequested) {
                observer?.onTaskStopped(testId)
                return
            }
            // Unknown job names are skipped, not treated as errors.
            val job = factory.create(jobName, dependencies) ?: continue
            val done = CountDownLatch(1)
            var failed = false
            var lastResult: String? = null
            job.listener = object : TaskListener {
                override fun onResult(taskName: String, result: TaskResult?) {
                    val json = result?.toJson()?.toString()
                    if (json != null) {
                        // Only results under the job's own name become its stored result. Others
                        // still reach the observer.
                        if (taskName == jobName) lastResult = json
                        observer?.onJobResult(testId, taskName, json)
                        resultCallback.onResult(item.name, taskName, json)
                    }
                    // A result ends the job only once the job has set FINISHED, so jobs set the
                    // state before their last report.
                    if (job.state == TaskState.FINISHED) done.countDown()
                }

                override fun onError(taskName: String, message: String) {
                    failed = true
                    done.countDown()
                }
            }
            currentJob = job
            observer?.onJobStarted(testId, jobName)
            try {
                job.run(item.id, item.name, item.dataEndpoint, shortTimeout)
                // SEND_RESULTS is recognised by UploadCallback and gets the shorter 5 s deadline.
                val deadline = if (job is ResultsUploader.UploadCallback) SEND_RESULTS_DEADLINE_MS else JOB_DEADLINE_MS
                // run may return before the job is done. The latch waits for reports made from
                // other threads.
                if (!done.await(deadline, TimeUnit.MILLISECONDS)) {
                    if (job is ResultsUploader.UploadCallback) {
                        // An upload past its deadline is given onDeadline and counts as finished,
                        // not failed.
                        job.onDeadline(item.id)
                    } else {
                        job.onStop(item.id, item.name)
                        failed = true
                    }
                }
            } catch (e: Exception) {
                features.exceptionLogger().log(e)
                failed = true
            } finally {
                currentJob = null
            }
            // Checked before failed, so a stop during the job is reported as a stop, not an error.
            if (stopRequested) {
                observer?.onTaskStopped(testId)
                return
            }
            if (failed) {
                observer?.onTaskError(testId)
                return
            }
            // The SEND_RESULTS result itself is never stored for upload.
            lastResult?.takeIf { jobName != TaskJobFactory.SEND_RESULTS }?.let {
                // A failed save is logged, and the task goes on.
                try {
                    features.taskDatabase().save(
                        JobResultTable(),
                        JobResultEntity(resultIds.incrementAndGet(), item.id, item.name, jobName, System.currentTimeMillis(), it)
                    )
                } catch (e: Exception) {
                    features.exceptionLogger().log(e)
                }
            }
            observer?.onJobFinished(testId, jobName, lastResult)
        }
        observer?.onTaskFinished(testId)
    }
}
