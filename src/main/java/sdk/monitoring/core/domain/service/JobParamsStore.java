package sdk.monitoring.core.domain.service;

import android.app.job.JobParameters;

/**
 * JobScheduler parameters kept per job id until they are taken.
 */
public interface JobParamsStore {
    /** Removes and returns the parameters for the job, or null when none are held. */
    JobParameters take(long jobId);
}
