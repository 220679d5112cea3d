package app.sdk.core.telemetry.snapshot.results;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.core.domain.task.TaskResult;

/** A LATENCY job's result: the ping time in ms to the chosen server, null when no ping came back. */
public final class LatencyResult extends TaskResult {
   public final long taskId;
   public final String serverName;
   /**
    * A null latency means no ping came back; the key is then left out of the JSON rather than
    * written as null.
    */
   public final Long latency;
   public final long timeMillis;

   public LatencyResult(long taskId, String serverName, Long latency, long timeMillis) {
      this.taskId = taskId;
      this.serverName = serverName;
      this.latency = latency;
      this.timeMillis = timeMillis;
   }

   @Override
   public JSONObject toJson() {
      try {
         JSONObject json = new JSONObject();
         // These keys are the output format that readers of the result rely on, so renaming one
         // breaks them.
         json.put("task_id", taskId);
         json.put("server", serverName);
         if (latency != null) {
            json.put("latency", latency.longValue());
         }
         json.put("time_in_millis", timeMillis);
         return json;
      } catch (JSONException e) {
         // JSONException is checked, so it is wrapped to keep toJson free of a throws clause.
         throw new IllegalStateException(e);
      }
   }
}
