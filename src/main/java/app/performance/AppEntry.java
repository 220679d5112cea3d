/*
 * Parses one app's JSON entry into its package, name, overall requirements and per-activity
 * requirements, logging JSON errors instead of throwing them. It rates a speed result by checking
 * requirement tiers from best to worst. A failure before the overall requirements are read leaves
 * them null, and getRating then returns null.
 */
package app.performance;

import android.content.Context;
import android.graphics.drawable.Drawable;

import common.log.ErrorLogger;

import app.util.ResourceUtils;
import app.results.SpeedResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Represents an app entry in {@link PerformanceConfig}.
 *
 */
public class AppEntry {

	/**
	 * Non-static inner class holding one activity's key and requirements; a JSON error is logged
	 * and leaves the remaining fields unset.
	 */
	public class ActivityEntry {

		public String key;

		public PerformanceRequirements requirements;

		public ActivityEntry(JSONObject jsonObject) {
			try {
				key = jsonObject.getString("key");
				requirements = new PerformanceRequirements(jsonObject.getJSONArray("requirements"));
			} catch (JSONException ex) {
				ErrorLogger.log("AppActivity", ex);
			}
		}

	}

	public String packageName;

	public String appName;

	public PerformanceRequirements requirements;

	public List<ActivityEntry> activities;

	public AppEntry(JSONObject jsonObject) {

		try {
			packageName = jsonObject.getString("package");
			appName = jsonObject.getString("name");

			JSONArray reqArray = jsonObject.getJSONArray("overall_requirements");
			requirements = new PerformanceRequirements(reqArray);

			JSONArray activitiesArray = jsonObject.getJSONArray("activities");
			activities = new ArrayList<>();

			// The inner try covers fetching each element, so one bad element is logged and skipped
			// while the rest still load.
			for (int i = 0; i < activitiesArray.length(); i++) {
				try {
					JSONObject activityObject = activitiesArray.getJSONObject(i);
					activities.add(new ActivityEntry(activityObject));
				} catch (JSONException ex) {
					ErrorLogger.log("AppPerformance", ex);
				}
			}

			// the value is not used, but a missing entry is logged
			jsonObject.getString("icon_path");
		} catch (JSONException ex) {
			ErrorLogger.log("AppPerformance", ex);
		}

	}

	public String getIconName() {
		// Requires appName to be set. Example: appName "Video Call" gives "icon_video_call".
		return "icon_" + appName.toLowerCase().replace(" ", "_");
	}

	public int getIconResId(Context context) {
		return ResourceUtils.getResourceId(getIconName(), Drawable.class, context);
	}

	public Rating getRating(final SpeedResult speedResult) {
		return rate(requirements, speedResult);
	}

	public static Rating rate(final PerformanceRequirements requirements, final SpeedResult speedResult) {
		if (requirements == null || speedResult == null) {
			return null;
		}

		final List<PerformanceRequirement> allRequirements = requirements.getAllRequirements();

		// Tiers arrive in the order AWESOME, VERY_GOOD, OK, POOR, so the first tier whose three
		// limits all pass is the best one met. The limits are strict. Example: latency 20,
		// download 50000 and upload 10000, checked against limits of 30, 40000 and 20000, fail on
		// upload, so the next tier is tried.
		for (final PerformanceRequirement req : allRequirements) {
			if (speedResult.latency < req.maxLatency
					&& speedResult.download > req.minDownload
					&& speedResult.upload > req.minUpload) {
				return req.rating;
			}
		}

		// Reached when no tier matches, including when POOR's own limits are not met.
		return Rating.POOR;
	}

}
