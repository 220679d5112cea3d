/*
 * Obtains a device location for a task run and reports whether one was found. run first takes the
 * provider's last known location; if the validator rejects it, the task registers itself as a
 * listener, requests an update and blocks on a private lock for a timeout taken from config.
 * onLocationUpdated, called by the provider, stores a valid location in lastLocation and wakes the
 * waiting thread, so lastLocation is the state the two share. After the wait, run reports a
 * finish, or an error when failOnError is set and nothing valid arrived.
 */
package app.telemetry.snapshot;

import app.sdk.core.domain.location.LocationValidator;
import app.config.model.ConfigData;
import app.config.model.ConfigExtras;
import app.sdk.core.domain.model.DeviceLocation;
import app.config.model.LocationConfig;
import app.sdk.core.domain.repository.ConfigRepository;
import app.sdk.core.domain.repository.LocationRepository;
import app.sdk.core.domain.task.BaseTask;
import app.sdk.core.domain.task.TaskDependencies;
import app.sdk.core.domain.task.TaskListener;
import app.sdk.core.domain.task.TaskState;

public final class LocationTask extends BaseTask implements LocationRepository.LocationListener {
   /**
    * Written by run and by onLocationUpdated; run reads it after the wait to choose between finish
    * and error.
    */
   public DeviceLocation lastLocation;
   public final String taskName;
   public final boolean failOnError;
   public final LocationRepository locationProvider;
   public final LocationValidator locationValidator;
   public final ConfigRepository configRepository;
   /**
    * Monitor used for the wait in run and the notify in onLocationUpdated.
    */
   public final Object lock;

   public LocationTask(String taskName, boolean failOnError, LocationRepository locationProvider, LocationValidator locationValidator, ConfigRepository configRepository, TaskDependencies dependencies) {
      super(dependencies);
      this.taskName = taskName;
      this.failOnError = failOnError;
      this.locationProvider = locationProvider;
      this.locationValidator = locationValidator;
      this.configRepository = configRepository;
      this.lock = new Object();
   }

   @Override
   public void run(long taskId, String taskTag, String dataEndpoint, boolean shortTimeout) {
      super.run(taskId, taskTag, dataEndpoint, shortTimeout);
      // prepare is called on every run, before the last known location is read.
      this.locationProvider.prepare();
      DeviceLocation deviceLocation = this.locationProvider.getLastLocation();
      if (this.locationValidator.isValid(deviceLocation)) {
         this.lastLocation = deviceLocation;
      } else {
         // A location from an earlier run of this task does not count for this one.
         this.lastLocation = null;
         this.locationProvider.addListener(this);
         ConfigData config = this.configRepository.getConfig();
         LocationConfig requestConfig;
         ConfigExtras extras;
         // A missing config, extras or location section falls back to the hard-coded timeouts
         // below.
         if (config != null && (extras = config.getExtras()) != null) {
            requestConfig = extras.getLocation();
         } else {
            requestConfig = null;
         }

         long timeout;
         if (shortTimeout) {
            // Example: with no location config, shortTimeout true waits 2000 ms and false waits
            // 10000 ms.
            timeout = requestConfig == null ? 2000L : requestConfig.newLocationForegroundTimeoutInMillis;
         } else {
            timeout = requestConfig == null ? 10000L : requestConfig.newLocationTimeoutInMillis;
         }

         synchronized(this.lock) {
            // The update is requested while holding the lock, so a callback on another thread
            // cannot take the lock and notify until wait has released it.
            this.locationProvider.requestLocationUpdate();
            try {
               // Returns on a notify from onLocationUpdated or when the timeout elapses; run does
               // not tell the two apart and checks lastLocation instead.
               this.lock.wait(timeout);
            } catch (InterruptedException e) {
               // The InterruptedException itself propagates; the throw keyword only satisfies the
               // compiler, since sneakyThrow never returns.
               throw sneakyThrow(e);
            }
         }
      }

      if (this.lastLocation != null) {
         this.completeTask(taskId, taskTag);
      } else if (this.failOnError) {
         this.taskId = taskId;
         this.taskTag = taskTag;
         this.state = TaskState.ERROR;
         this.locationProvider.removeListener(this);
         TaskListener listener = this.listener;
         if (listener != null) {
            listener.onError(this.taskName, "[" + taskTag + ":" + taskId + "] Couldn't fetch location");
         }
      } else {
         // Without failOnError, a missing location still counts as a finish.
         this.completeTask(taskId, taskTag);
      }
   }

   /**
    * Unregisters the listener, records id and tag, marks FINISHED and reports a null result; the
    * location stays in lastLocation rather than in the result.
    */
   public void completeTask(long taskId, String taskTag) {
      this.locationProvider.removeListener(this);
      this.taskId = taskId;
      this.taskTag = taskTag;
      this.state = TaskState.FINISHED;
      TaskListener listener = this.listener;
      if (listener != null) {
         listener.onResult(this.taskName, null);
      }
   }

   @Override
   public void onLocationUpdated(DeviceLocation location) {
      // Invalid updates are ignored, so a waiting run keeps waiting until its timeout.
      if (this.locationValidator.isValid(location)) {
         this.lastLocation = location;
         synchronized(this.lock) {
            this.lock.notify();
         }
      }
   }

   @Override
   public String getTaskName() {
      return this.taskName;
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
