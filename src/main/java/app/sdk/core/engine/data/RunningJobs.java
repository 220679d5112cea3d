package app.sdk.core.engine.data;

import java.util.ArrayList;
import java.util.List;

import app.sdk.core.engine.job.JobInfo;

/**
 * The jobs the engine has started and not yet finished: the runner adds a job when it starts and
 * removes it when it ends.
 */
public final class RunningJobs implements RunningJobsProvider {
    /**
     * Guarded by this object's lock; every public method is synchronized so that add, remove and
     * snapshot never interleave.
     */
    private final List<JobInfo> jobs = new ArrayList<>();

    public synchronized void add(JobInfo job) {
        jobs.add(job);
    }

    public synchronized void remove(JobInfo job) {
        // JobInfo does not override equals, so only the same instance that was added is removed.
        jobs.remove(job);
    }

    @Override
    public synchronized Iterable<JobInfo> getJobs() {
        // A copy is returned so callers can iterate while jobs start and end without a
        // ConcurrentModificationException.
        return new ArrayList<>(jobs);
    }
}
