package app.sdk.core.domain.task;

/** Run state of one job. */
public enum TaskState {
   /**
    * A job's state before run; run sets RUNNING.
    */
   READY,
   RUNNING,
   FINISHED,
   ERROR,
   STOPPED
}
