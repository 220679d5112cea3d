package app.sdk.core.telemetry.snapshot.results;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.core.domain.task.TaskResult;

/**
 * A DOWNLOAD_SPEED or UPLOAD_SPEED sample: value is the speed so far in kilobits per second
 * (bytes moved over the time since the transfer began).
 */
public final class TransferSpeedResult extends TaskResult {
   public final long taskId;
   public final String serverName;
   /**
    * The speed is carried as given and is not recomputed here from bytes and durationMillis.
    */
   public final long value;
   public final long bytes;
   public final long durationMillis;
   public final long timeMillis;

   public TransferSpeedResult(long taskId, String serverName, long value, long bytes, long durationMillis, long timeMillis) {
      this.taskId = taskId;
      this.serverName = serverName;
      this.value = value;
      this.bytes = bytes;
      this.durationMillis = durationMillis;
      this.timeMillis = timeMillis;
   }

   @Override
   public JSONObject toJson() {
      try {
         JSONObject json = new JSONObject();
         json.put("task_id", taskId);
         json.put("server", serverName);
         // These key names are the output format, so renaming one breaks whoever reads it.
         json.put("value", value);
         json.put("bytes", bytes);
         json.put("duration_in_millis", durationMillis);
         json.put("time_in_millis", timeMillis);
         return json;
      } catch (JSONException e) {
         // JSONException is rethrown unchecked so that toJson declares no checked exception.
         throw new IllegalStateException(e);
      }
   }
}
