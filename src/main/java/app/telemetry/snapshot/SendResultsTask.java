/*
 * Uploads stored results through ResultsUploader when the device is connected and the SDK is
 * enabled. run goes straight to a finished result when either check fails. Otherwise it registers
 * itself in the uploader's callbacks map under the task id and starts the upload. The uploader
 * then drives the outcome through onDeadline, which finishes the task, or onUnknownError, which
 * fails it; completeTask, onUnknownError and onStop each remove the callback entry for that id.
 */
package app.telemetry.snapshot;

import app.logging.ExceptionLogger;
import app.logging.LogLevel;
import sdk.monitoring.core.domain.service.ConnectivityChecker;
import app.config.model.ClientSecret;
import app.secret.storage.AppStorage;
import app.sdk.core.engine.data.ConfigTimer;
import app.sdk.core.domain.repository.SdkSettings;
import app.sdk.core.domain.task.BaseTask;
import app.sdk.core.domain.task.TaskDependencies;
import app.sdk.core.domain.task.TaskListener;
import app.sdk.core.domain.task.TaskState;
import app.sdk.core.domain.upload.ResultsUploader;
import app.sdk.core.telemetry.snapshot.results.SendResultsResult;

public final class SendResultsTask extends BaseTask implements ResultsUploader.UploadCallback {
   public final AppStorage secretProvider;
   public final SdkSettings sdkSettings;
   public final ResultsUploader resultsUploader;
   public final ExceptionLogger exceptionLogger;
   public final ConfigTimer timestampSource;
   public final ConnectivityChecker networkChecker;
   public final String taskName;

   public SendResultsTask(AppStorage secretProvider, SdkSettings sdkSettings, ResultsUploader resultsUploader, ExceptionLogger exceptionLogger, ConfigTimer timestampSource, ConnectivityChecker networkChecker, TaskDependencies dependencies) {
      super(dependencies);
      this.secretProvider = secretProvider;
      this.sdkSettings = sdkSettings;
      this.resultsUploader = resultsUploader;
      this.exceptionLogger = exceptionLogger;
      this.timestampSource = timestampSource;
      this.networkChecker = networkChecker;
      this.taskName = "SEND_RESULTS";
   }

   @Override
   public void run(long taskId, String taskTag, String dataEndpoint, boolean shortTimeout) {
      super.run(taskId, taskTag, dataEndpoint, shortTimeout);
      // Being offline counts as success: the task finishes with a result instead of failing.
      if (!this.networkChecker.isConnected()) {
         this.completeTask(taskId, taskTag);
      } else if (!this.sdkSettings.isEnabled()) {
         this.completeTask(taskId, taskTag);
      } else {
         // A null secret is only logged at IMPORTANT level, with a tag:id prefix such as [tag:7].
         ClientSecret apiSecret = this.secretProvider.getClientSecret();
         if (apiSecret == null) {
            this.exceptionLogger.log(LogLevel.IMPORTANT, "[" + taskTag + ":" + taskId + "] API secret is null");
         } else {
            // Registered before the upload starts, so a callback for this id that arrives during
            // the upload can find this task.
            this.resultsUploader.callbacks.put(taskId, this);
            this.resultsUploader.upload(taskId, taskTag, apiSecret);
         }
      }
   }

   @Override
   public String getTaskName() {
      return this.taskName;
   }

   /**
    * The result carries only id, tag and completion time; the uploaded data is not part of it.
    */
   public void completeTask(long taskId, String taskTag) {
      this.resultsUploader.removeCallback(taskId);
      this.taskId = taskId;
      this.taskTag = taskTag;
      this.state = TaskState.FINISHED;
      long currentTimeMillis = System.currentTimeMillis();
      SendResultsResult result = new SendResultsResult(taskId, taskTag, currentTimeMillis);
      TaskListener listener = this.listener;
      if (listener != null) {
         listener.onResult(this.taskName, result);
      }
   }

   @Override
   public void onStop(long taskId, String taskTag) {
      // The callback is removed before the base stop, so the uploader no longer routes events for
      // this id to a stopped task.
      this.resultsUploader.removeCallback(taskId);
      super.onStop(taskId, taskTag);
   }

   @Override
   public void onDeadline(long taskId) {
      // The tag comes from the task's stored state, since the uploader reports only the id.
      this.completeTask(taskId, this.getTaskTag());
   }

   @Override
   public void onUnknownError(long taskId) {
      this.resultsUploader.removeCallback(taskId);
      String taskTag = this.getTaskTag();
      this.taskId = taskId;
      this.taskTag = taskTag;
      this.state = TaskState.ERROR;
      TaskListener listener = this.listener;
      if (listener != null) {
         // Example message: [tag:7] Unknown error.
         listener.onError(this.taskName, "[" + this.getTaskTag() + ":" + taskId + "] Unknown error");
      }
   }
}
