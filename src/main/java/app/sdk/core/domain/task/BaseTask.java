package app.sdk.core.domain.task;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One job of a task. The engine sets listener and calls run; the job has finished when the
 * listener gets onResult with state FINISHED, or onError, not when run returns.
 */
public abstract class BaseTask {
   /**
    * Shared by every task class, so each run of any job gets a new, increasing id, even on the
    * same instance.
    */
   private static final AtomicLong JOB_IDS = new AtomicLong();

   public final TaskDependencies dependencies;
   public long taskId;
   public String taskTag;
   public String dataEndpoint;
   public TaskState state = TaskState.READY;
   public TaskListener listener;
   private long jobId;

   public BaseTask(TaskDependencies dependencies) {
      this.dependencies = dependencies;
   }

   /**
    * Only records the run and marks it RUNNING; subclasses do the work and report through
    * listener.
    */
   public void run(long taskId, String taskTag, String dataEndpoint, boolean shortTimeout) {
      this.jobId = JOB_IDS.incrementAndGet();
      this.taskId = taskId;
      this.taskTag = taskTag;
      this.dataEndpoint = dataEndpoint;
      this.state = TaskState.RUNNING;
   }

   public long getJobId() {
      return this.jobId;
   }

   public String getTaskTag() {
      return this.taskTag;
   }

   public abstract String getTaskName();

   /**
    * Records the ids given here, which need not match the last run's ids.
    */
   public void onStop(long taskId, String taskTag) {
      this.taskId = taskId;
      this.taskTag = taskTag;
      this.state = TaskState.STOPPED;
   }
}
