package app.sdk.core.telemetry.snapshot.results;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.core.domain.task.TaskResult;

/** The public IP address a PUBLIC_IP job found (null when not collected). */
public final class PublicIpResult extends TaskResult {
   public final long jobId;
   public final long taskId;
   public final String taskTag;
   public final String jobType;
   public final String dataEndpoint;
   public final long timeMillis;
   public final String publicIp;

   public PublicIpResult(long jobId, long taskId, String taskTag, String jobType, String dataEndpoint, long timeMillis, String publicIp) {
      this.jobId = jobId;
      this.taskId = taskId;
      this.taskTag = taskTag;
      this.jobType = jobType;
      this.dataEndpoint = dataEndpoint;
      this.timeMillis = timeMillis;
      this.publicIp = publicIp;
   }

   @Override
   public JSONObject toJson() {
      try {
         JSONObject json = new JSONObject();
         json.put("job_id", jobId);
         json.put("task_id", taskId);
         // The task tag is written under "task_name", not "task_tag".
         json.put("task_name", taskTag);
         json.put("job_type", jobType);
         // With org.json, a null tag, type or endpoint also removes its key instead of writing
         // JSON null.
         json.put("data_endpoint", dataEndpoint);
         json.put("time_in_millis", timeMillis);
         json.put("public_ip", publicIp);
         return json;
      } catch (JSONException e) {
         // Any JSONException is rethrown unchecked, so a failed build never yields a partial
         // object.
         throw new IllegalStateException(e);
      }
   }

   @Override
   public String toString() {
      // Every field is printed, including the public IP.
      return "PublicIpResult(jobId=" + jobId + ", taskId=" + taskId + ", taskTag=" + taskTag + ", jobType=" + jobType
            + ", dataEndpoint=" + dataEndpoint + ", timeMillis=" + timeMillis + ", publicIp=" + publicIp + ")";
   }
}
