package app.sdk.core.domain.task;

/** Receives a job's results and errors. */
public interface TaskListener {
   /** result may be null (a job with nothing to report). */
   void onResult(String taskName, TaskResult result);

   /**
    * Ends the job like a FINISHED result would.
    */
   void onError(String taskName, String message);
}
