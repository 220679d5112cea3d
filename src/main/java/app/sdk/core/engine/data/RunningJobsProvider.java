package app.sdk.core.engine.data;

import app.sdk.core.engine.job.JobInfo;

/**
 * The jobs running or queued now.
 */
public interface RunningJobsProvider {
    /**
     * The result may be a snapshot, so it does not change after it is returned.
     */
    Iterable<JobInfo> getJobs();
}
