package app.sdk.core.telemetry.snapshot.results;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.core.domain.task.TaskResult;

/** The end of a SEND_RESULTS job. */
public final class SendResultsResult extends TaskResult {
   public final long taskId;
   public final String taskTag;
   public final long timeMillis;

   public SendResultsResult(long taskId, String taskTag, long timeMillis) {
      this.taskId = taskId;
      this.taskTag = taskTag;
      this.timeMillis = timeMillis;
   }

   @Override
   public JSONObject toJson() {
      try {
         JSONObject json = new JSONObject();
         json.put("task_id", taskId);
         // A null tag makes put drop the key, so task_name is absent.
         json.put("task_name", taskTag);
         json.put("time_in_millis", timeMillis);
         return json;
      } catch (JSONException e) {
         // JSONException is rethrown unchecked so that toJson declares no checked exception.
         throw new IllegalStateException(e);
      }
   }

   @Override
   public String toString() {
      return "SendResultsResult(taskId=" + taskId + ", taskTag=" + taskTag + ", timeMillis=" + timeMillis + ")";
   }
}
