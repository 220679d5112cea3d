package app.sdk.core.domain.task;

import org.json.JSONObject;

/** A job's result. Its JSON form is what is stored, uploaded and sent to bound clients. */
public abstract class TaskResult {
   /**
    * The same JSON is stored, uploaded and sent to clients, so its keys must stay stable for all
    * three.
    */
   public abstract JSONObject toJson();
}
