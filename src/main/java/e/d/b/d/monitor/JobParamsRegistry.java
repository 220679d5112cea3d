/*
 * Hands out JobParameters by job id and removes each entry as it is taken.
 */
package e.d.b.d.monitor;

import android.app.job.JobParameters;

import java.util.HashMap;

import sdk.monitoring.core.domain.service.JobParamsStore;

public final class JobParamsRegistry implements JobParamsStore {
    public final HashMap<Long, JobParameters> jobParams = new HashMap<>();

    @Override // JobParamsStore
    public JobParameters take(long jobId) {
        // A second take for the same id returns null, because the first one removed the entry.
        return this.jobParams.remove(jobId);
    }
}
