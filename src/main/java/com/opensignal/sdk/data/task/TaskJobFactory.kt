package com.opensignal.sdk.data.task

import app.sdk.core.domain.location.LocationValidator
import app.sdk.core.domain.repository.HttpPublicIpProvider
import app.sdk.core.domain.task.BaseTask
import app.sdk.core.domain.task.TaskDependencies
import app.sdk.core.domain.upload.ResultsUploader
import app.telemetry.snapshot.LocationTask
import app.telemetry.snapshot.PublicIpTask
import app.telemetry.snapshot.SendResultsTask
import storage.tables.JobResultTable
import vendor.platform.sdk.di.Features

/** Creates a task's jobs by their config names; an unknown name gives null. */
class TaskJobFactory(private val features: Features) {

    /**
     * Built only when SEND_RESULTS is first created, once per factory.
     */
    private val resultsUploader by lazy { ResultsUploader(features.taskDatabase(), JobResultTable(), features.requestFactory().createHttpClient()) }

    /**
     * Each call gives a new job. All jobs of a run share dependencies, which is how the transfer
     * jobs learn the chosen server.
     */
    fun create(jobName: String, dependencies: TaskDependencies): BaseTask? = when (jobName) {
        LatencyJob.NAME -> LatencyJob(features.configRepository(), dependencies)
        TransferSpeedJob.DOWNLOAD -> TransferSpeedJob(false, features.configRepository(), dependencies)
        TransferSpeedJob.UPLOAD -> TransferSpeedJob(true, features.configRepository(), dependencies)
        // Named LOCATION, so its results match the job name the runner keys its stored result by.
        LOCATION -> LocationTask(
            LOCATION,
            false,
            features.locationRepository(),
            LocationValidator(features.configRepository()),
            features.configRepository(),
            dependencies
        )
        PUBLIC_IP -> PublicIpTask(
            HttpPublicIpProvider(features.configRepository()),
            features.configRepository(),
            features.timer(),
            dependencies
        )
        SEND_RESULTS -> SendResultsTask(
            features.appStorage(),
            features.sdkSettings(),
            resultsUploader,
            features.exceptionLogger(),
            features.timer(),
            features.connectivityChecker(),
            dependencies
        )
        else -> null
    }

    companion object {
        const val LOCATION = "LOCATION"
        const val PUBLIC_IP = "PUBLIC_IP"
        const val SEND_RESULTS = "SEND_RESULTS"
    }
}
