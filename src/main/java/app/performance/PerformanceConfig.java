package app.performance;

import android.content.Context;

import common.log.ErrorLogger;

import app.config.refresh.util.ActivityNavigator;
import app.results.AppResult;
import app.results.SpeedResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * An abstraction layer that loads, holds, and parses the list of apps and their performance requirements.
 *
 */
public class PerformanceConfig {

	/**
	 * Null until the first load; loadIfNeeded uses null to decide whether to parse.
	 */
	public static List<AppEntry> apps;

	public static PerformanceRequirements requirements;

	/**
	 * Shared static lists, cleared and refilled in place by sortResults, so callers holding them
	 * see the update.
	 */
	public static List<AppResult> results = new ArrayList<>();
	public static List<AppResult> rankedResults = new ArrayList<>();

	/**
	 * Returns null for a null context; a read error is logged and parsing continues with whatever
	 * text was read, which may then throw JSONException.
	 */
	public static JSONObject readConfigJson(Context context) throws IOException, JSONException {
		if (context == null) {
			return null;
		}

		// read the json file
		final InputStream stream = context.getResources().openRawResource(R.raw.app_performance_config);
		Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		Reader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} catch (IOException ex) {
			ErrorLogger.log("PerformanceConfig", ex);
		} finally {
			stream.close();
		}

		// get the json object
		return new JSONObject(writer.toString());
	}

	/**
	 *  Parses the configuration json into java objects
	 *  and sorts the results.
	 */
	public static void parseConfig(final Context context, final JSONObject config) throws JSONException {
		if (context == null) {
			return;
		}

		if (config == null || config.length() == 0) {
			return;
		}

		// Assigned before parsing the entries, so a later JSONException leaves apps non-null and
		// loadIfNeeded will not retry.
		apps = new ArrayList<>();

		JSONArray jsonArray = config.getJSONArray("apps");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject appObject = jsonArray.getJSONObject(i);
			apps.add(new AppEntry(appObject));
		}

		// merge the requirements of all apps into one set
		List<PerformanceRequirements> reqsList = new ArrayList<>();

		// apps is already non-null here, so neither call reloads.
		loadIfNeeded(context);
		List<AppEntry> appList = apps;
		if (appList.size() == 0) {
			loadIfNeeded(context);
			appList = apps;
		}

		for (AppEntry appEntry : appList) {
			reqsList.add(appEntry.requirements);
		}

		// The merged set gives the overall rating used by getRating.
		requirements = new PerformanceRequirements(reqsList);

		sortResults(context);
	}

	/**
	 * Builds the list of app results with preferred apps at the front,
	 * and the list of ranked results ordered by rank.
	 */
	public static List<AppResult> sortResults(Context context) {

		// get the list of preferred packages
		final List<String> preferredList = ActivityNavigator.getPreferredPackages();

		loadIfNeeded(context);
		// No apps while the config failed to load.
		final List<AppEntry> apps = PerformanceConfig.apps != null ? PerformanceConfig.apps : new ArrayList<AppEntry>();

		HashMap<Integer, AppResult> map = new HashMap<>();
		int preferredInsertedIndex = 0;

		results.clear();

		// Preferred apps go to the front in config order; the rest keep config order after them.
		for (AppEntry appEntry : apps) {
			// Every entry is scored against the same latest database result.
			AppResult appResult = new AppResult(appEntry, SpeedTestDatabase.getInstance(context).latestResult());

			if (preferredList.contains(appEntry.packageName) && preferredInsertedIndex <= results.size()) {
				results.add(preferredInsertedIndex, appResult);
				preferredInsertedIndex++;
			} else {
				results.add(results.size(), appResult);
			}

			if (appResult.ranked && appResult.rank != -1) {
				map.put(appResult.rank, appResult);
			}
		}

		rankedResults.clear();
		// In rank order; ranks may have gaps (an empty slot before a chosen one).
		rankedResults.addAll(new TreeMap<>(map).values());

		return results;
	}

	/**
	 * Returns the ranked results, ordered by rank
	 */
	public static List<AppResult> getResults(Context context) {
		// loading the config already sorts the results
		if (!loadIfNeeded(context)) {
			sortResults(context);
		}

		return rankedResults;
	}

	/**
	 * Loads the local configuration file if needed; returns true if it was loaded by this call
	 */
	public static boolean loadIfNeeded(final Context context) {
		// Returns true even if parseConfig returned early for a null context or empty config.
		if (apps == null) {
			try {
				parseConfig(context, readConfigJson(context));
			} catch (IOException | JSONException ex) {
				ErrorLogger.log("PerformanceConfig", ex);
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Returns the rating of the provided speed result
	 */
	public static Rating getRating(final Context context, final SpeedResult speedResult) {
		loadIfNeeded(context);
		return AppEntry.rate(requirements, speedResult);
	}

}
