package app.sdk.core.domain.upload;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.model.ClientSecret;
import app.sdk.core.domain.db.entities.JobResultEntity;
import network.config.HttpClient;
import network.config.RequestResult;
import sdk.monitoring.core.domain.database.TaskRepository;
import storage.tables.JobResultTable;

/**
 * Uploads the stored job results (job_results) to the data endpoint of the client secret, off the
 * caller's thread, through the SDK's HttpClient. Uploaded rows are deleted. The callback registered under the task id is told
 * the outcome: onDeadline when the upload is done (or there was nothing to send), onUnknownError
 * when it failed.
 */
public final class ResultsUploader {
   private static final int TIMEOUT_MS = 15_000;

   /**
    * Concurrent, because callbacks are added and removed on other threads while the upload thread
    * reads them.
    */
   public final Map<Long, UploadCallback> callbacks = new ConcurrentHashMap<>();
   private final TaskRepository database;
   private final JobResultTable table;
   private final HttpClient http;
   /**
    * One thread, so uploads run one at a time in call order and never work on the same rows at
    * once.
    */
   private final ExecutorService executor = Executors.newSingleThreadExecutor();

   public ResultsUploader(TaskRepository database, JobResultTable table, HttpClient http) {
      this.database = database;
      this.table = table;
      this.http = http;
   }

   public void upload(long taskId, String taskTag, ClientSecret secret) {
      executor.execute(() -> {
         boolean sent;
         try {
            sent = send(secret.getData());
         } catch (Exception e) {
            // Any exception, including stored data that is not valid JSON, counts as a failed
            // upload.
            sent = false;
         }
         // Looked up after the upload ends, so a callback removed in the meantime is not called.
         UploadCallback callback = callbacks.get(taskId);
         if (callback != null) {
            if (sent) {
               callback.onDeadline(taskId);
            } else {
               callback.onUnknownError(taskId);
            }
         }
      });
   }

   public void removeCallback(long taskId) {
      callbacks.remove(taskId);
   }

   private boolean send(String endpoint) throws Exception {
      @SuppressWarnings("unchecked")
      List<JobResultEntity> results = database.query(table, null, null);
      if (results.isEmpty()) {
         // Nothing to send counts as success and is reported through onDeadline.
         return true;
      }
      if (endpoint == null || endpoint.isEmpty()) {
         // Without an endpoint the rows stay stored and the upload counts as failed.
         return false;
      }
      JSONArray items = new JSONArray();
      for (JobResultEntity result : results) {
         JSONObject item = new JSONObject();
         item.put("id", result.id);
         item.put("task_id", result.taskId);
         item.put("task_name", result.taskName);
         item.put("job_type", result.jobType);
         item.put("time_in_millis", result.timeInMillis);
         // data must parse as a JSON object; anything else throws, the upload fails and the rows
         // stay.
         item.put("data", new JSONObject(result.data));
         items.put(item);
      }
      // Body shape:
      // {"results":[{"id":…,"task_id":…,"task_name":…,"job_type":…,"time_in_millis":…,"data":{…}}]}.
      byte[] body = new JSONObject().put("results", items).toString().getBytes(StandardCharsets.UTF_8);

      // A one-slot array, so the anonymous listener can hand the result back.
      RequestResult[] outcome = new RequestResult[1];
      // Replaces any listener already set on this HttpClient.
      http.setListener(new HttpClient.HttpListener() {
         @Override
         public void onResult(RequestResult result) {
            outcome[0] = result;
         }

         @Override
         public void onProgress(int current, int totalSize) {
         }
      });
      http.send(endpoint, body, Collections.singletonMap("Content-Type", "application/json"), TIMEOUT_MS);
      // outcome is read as soon as send returns; a result not reported by then counts as a
      // failure.
      if (!(outcome[0] instanceof RequestResult.Success)) {
         return false;
      }

      // Only rows sent in this upload are deleted; rows stored during it wait for the next upload.
      List<String> ids = new ArrayList<>();
      for (JobResultEntity result : results) {
         ids.add(String.valueOf(result.id));
      }
      for (String id : ids) {
         // One delete per id; if a delete throws, the rows not yet deleted stay and are sent again
         // next time.
         database.delete(table, "id = ?", new String[]{id});
      }
      return true;
   }

   /** Told how an upload for a task ended. */
   public interface UploadCallback {
      /** The upload is over: the results were sent, or there were none. */
      void onDeadline(long taskId);

      /**
       * The upload failed or threw; any rows not yet deleted stay stored.
       */
      void onUnknownError(long taskId);
   }
}
