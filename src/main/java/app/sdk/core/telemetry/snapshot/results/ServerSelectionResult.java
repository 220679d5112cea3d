package app.sdk.core.telemetry.snapshot.results;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.sdk.core.domain.task.TaskResult;

/**
 * The test servers the latency job tried, the chosen one marked enabled: the
 * {"entries":[{"name", "status":{"enabled"}, "address":{"host", "ip"}}]} form that the
 * controller reads as a ConfigSnapshot.
 */
public final class ServerSelectionResult extends TaskResult {
   /**
    * The lists are parallel and indexed by position in names, so hosts and ips must be at least as
    * long as names.
    */
   public final List<String> names;
   public final List<String> hosts;
   public final List<Integer> ips;
   /**
    * This is the index in names of the chosen server. A value outside 0 to size - 1 marks no entry
    * enabled.
    */
   public final int selected;

   public ServerSelectionResult(List<String> names, List<String> hosts, List<Integer> ips, int selected) {
      this.names = names;
      this.hosts = hosts;
      this.ips = ips;
      this.selected = selected;
   }

   @Override
   public JSONObject toJson() {
      try {
         JSONArray entries = new JSONArray();
         // Entries keep the order of names, so index i of the output matches index i of the
         // inputs.
         for (int i = 0; i < names.size(); i++) {
            JSONObject address = new JSONObject();
            address.put("host", hosts.get(i));
            // A null ip leaves "ip" out of the address, while "host" is always written.
            if (ips.get(i) != null) {
               address.put("ip", ips.get(i).intValue());
            }
            JSONObject entry = new JSONObject();
            entry.put("name", names.get(i));
            // Exactly one entry is enabled, unless selected is out of range.
            entry.put("status", new JSONObject().put("enabled", i == selected));
            entry.put("address", address);
            entries.put(entry);
         }
         return new JSONObject().put("entries", entries);
      } catch (JSONException e) {
         throw new IllegalStateException(e);
      }
   }
}
