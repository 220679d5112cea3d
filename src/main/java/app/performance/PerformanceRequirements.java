package app.performance;

import app.performance.PerformanceRequirement.Metric;
import app.performance.PerformanceRequirement.Ordering;

import common.log.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one requirement per rating; a duplicate rating overwrites the earlier one.
 */
public class PerformanceRequirements {

	public Map<Rating, PerformanceRequirement> requirements;

	/**
	 * Applied only to AWESOME when merging lists, e.g. 0.5 halves 20000 to 10000.
	 */
	public static float scaleFactor = 1.0f;

	public PerformanceRequirements(JSONArray jsonArray) {
		requirements = new HashMap<Rating, PerformanceRequirement>();

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				PerformanceRequirement perfReq = new PerformanceRequirement(jsonObject);
				requirements.put(perfReq.rating, perfReq);
			} catch (JSONException ex) {
				ErrorLogger.log("PerformanceRequirements", ex);
			}
		}
	}

	public PerformanceRequirement getRequirement(final Rating rating) {
		return requirements.get(rating);
	}

	@Override
	public String toString() {
		return requirements != null ? requirements.toString() : "mRequirementMap NULL";
	}

	/**
	 *
	 * @return List of all PerformanceRequirement objects, from AWESOME to POOR
	 */
	public List<PerformanceRequirement> getAllRequirements() {
		// Always four entries, AWESOME first; a rating absent from the map yields a null entry.
		List<PerformanceRequirement> requirementList = new ArrayList<>();

		requirementList.add(getRequirement(Rating.AWESOME));
		requirementList.add(getRequirement(Rating.VERY_GOOD));
		requirementList.add(getRequirement(Rating.OK));
		requirementList.add(getRequirement(Rating.POOR));

		return requirementList;
	}

	/**
	 * For a given value and {@link PerformanceRequirement.Metric}, returns the {@link Rating}
	 * that best describes it.
	 *
	 *
	 * @param value
	 *          the measured value
	 * @return
	 *          the given {@link Rating} object
	 */
	public Rating getRatingFor(final long value, final Metric metric) {
		// Checks ratings best first and returns the first one the value meets; values equal to the
		// threshold qualify.
		long threshold;

		for (final PerformanceRequirement req : getAllRequirements()) {
			threshold = req.getThreshold(metric);

			// for speed metrics, scale the threshold when the value is below 1000
			if (metric != Metric.LATENCY && value < 1000) {
				// E.g. value 800 against a 5 threshold compares with 5000, so small values almost
				// never pass.
				threshold = threshold * 1000;
			}

			// if this is a "greater is better" metric, check to
			// see if it exceeds the threshold
			boolean greaterIsBetter = PerformanceRequirement.getOrdering(metric) == Ordering.GREATER_BETTER;

			if (greaterIsBetter) {
				if (value >= threshold) {
					return req.rating;
				}
			} else {
				// A non-positive latency is taken as a failed measurement and rated POOR.
				if (value <= 0) {
					return Rating.POOR;
				}

				if (value <= threshold) {
					return req.rating;
				}
			}
		}

		return Rating.POOR;
	}

	/**
	 * Merges several requirement sets into one, taking for each rating and metric
	 * the stricter threshold.
	 */
	public PerformanceRequirements(List<PerformanceRequirements> reqs) {
		requirements = new HashMap<Rating, PerformanceRequirement>();

		for (final PerformanceRequirements req : reqs) {
			for (Rating rating : Rating.values()) {
				final PerformanceRequirement.Builder builder = new PerformanceRequirement.Builder();

				for (Metric metric : Metric.values()) {
					long newThreshold = req.requirements.get(rating).getThreshold(metric);

					if (!requirements.containsKey(rating)) {
						// This is the first insertion, create a first mapping
						requirements.put(rating, req.requirements.get(rating));
						builder.rating = rating;
						builder.set(metric, newThreshold);
					} else {
						// We have at least one rating, take the stricter threshold
						builder.rating = rating;
						long currentThreshold = requirements.get(rating).getThreshold(metric);

						if (PerformanceRequirement.getOrdering(metric) == Ordering.GREATER_BETTER) {
							// Greater-is-better keeps the larger minimum, smaller-is-better keeps
							// the smaller maximum.
							if (newThreshold > currentThreshold) {
								builder.set(metric, newThreshold);
							} else {
								builder.set(metric, currentThreshold);
							}
						} else {
							if (newThreshold < currentThreshold) {
								builder.set(metric, newThreshold);
							} else {
								builder.set(metric, currentThreshold);
							}
						}
					}
				}

				requirements.put(rating, new PerformanceRequirement(builder.rating, builder.maxLatency, builder.minDownload, builder.minUpload));
			}
		}

		// scale the AWESOME thresholds by the scale factor
		final PerformanceRequirement baseReq = requirements.get(Rating.AWESOME);
		final PerformanceRequirement.Builder awesomeReqBuilder
				= new PerformanceRequirement.Builder().set(Metric.DOWNLOAD, Math.round(baseReq.minDownload * scaleFactor))
				.set(Metric.UPLOAD, Math.round(baseReq.minUpload * scaleFactor))
				.set(Metric.LATENCY, Math.round(baseReq.maxLatency * scaleFactor));
		requirements.put(Rating.AWESOME, new PerformanceRequirement(Rating.AWESOME,
				awesomeReqBuilder.maxLatency, awesomeReqBuilder.minDownload, awesomeReqBuilder.minUpload));
	}

}
