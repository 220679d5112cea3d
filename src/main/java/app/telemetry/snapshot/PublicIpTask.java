/*
 * Runs one step that optionally fetches the device's public IP and reports it as a PublicIpResult.
 * The background section of the config decides whether the provider is called. The result is built
 * and sent to the listener either way, and run has no error path of its own.
 */
package app.telemetry.snapshot;

import app.config.model.BackgroundConfig;
import app.config.model.ConfigData;
import app.config.model.ConfigExtras;
import app.sdk.core.domain.repository.ConfigRepository;
import app.sdk.core.engine.data.ConfigTimer;
import app.sdk.core.domain.repository.PublicIpProvider;
import app.sdk.core.domain.task.BaseTask;
import app.sdk.core.domain.task.TaskDependencies;
import app.sdk.core.domain.task.TaskListener;
import app.sdk.core.domain.task.TaskState;
import app.sdk.core.telemetry.snapshot.results.PublicIpResult;

public final class PublicIpTask extends BaseTask {
   public String publicIpAddress;
   public final PublicIpProvider ipProvider;
   public final ConfigRepository configRepository;
   public final ConfigTimer timer;
   public final String taskName;

   public PublicIpTask(PublicIpProvider ipProvider, ConfigRepository configRepository, ConfigTimer timer, TaskDependencies dependencies) {
      super(dependencies);
      this.ipProvider = ipProvider;
      this.configRepository = configRepository;
      this.timer = timer;
      this.taskName = "PUBLIC_IP";
   }

   @Override
   public void run(long taskId, String taskTag, String dataEndpoint, boolean shortTimeout) {
      super.run(taskId, taskTag, dataEndpoint, shortTimeout);
      ConfigData config = this.configRepository.getConfig();
      BackgroundConfig backgroundConfig = null;
      // A missing config, extras or background section leaves collection disabled.
      if (config != null) {
         ConfigExtras extras = config.getExtras();
         if (extras != null) {
            backgroundConfig = extras.getBackground();
         }
      }

      boolean publicIpEnabled;
      if (backgroundConfig != null) {
         publicIpEnabled = backgroundConfig.getIpCollectionEnabled();
      } else {
         publicIpEnabled = false;
      }

      if (publicIpEnabled) {
         // When collection is off, the field keeps its previous value, which is null on a new
         // instance.
         this.publicIpAddress = this.ipProvider.getPublicIp();
      }

      this.taskId = taskId;
      this.taskTag = taskTag;
      this.state = TaskState.FINISHED;
      String publicIp = this.publicIpAddress;
      long jobId = this.getJobId();
      // Reads back the id just stored, so it equals the taskId argument.
      long finishedTaskId = this.taskId;
      String endpoint = this.dataEndpoint;
      long currentTimeMillis = System.currentTimeMillis();
      // Stamped with the wall-clock time at completion; publicIp may be null when collection is
      // off or nothing was fetched.
      PublicIpResult result = new PublicIpResult(jobId, finishedTaskId, taskTag, "PUBLIC_IP", endpoint, currentTimeMillis, publicIp);
      TaskListener listener = this.listener;
      if (listener != null) {
         listener.onResult(this.taskName, result);
      }
   }

   @Override
   public String getTaskName() {
      return this.taskName;
   }
}
