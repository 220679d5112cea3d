package app.performance;

import common.log.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * An object that holds performance requirements to be considered a certain {@link Rating}
 * for an app.  This can be instantiated from a json object, or from explicit values.
 *
 */
public class PerformanceRequirement {

	public enum Ordering {
		GREATER_BETTER,
		SMALLER_BETTER
	}

	public enum Metric {
		DOWNLOAD,
		UPLOAD,
		LATENCY
	}

	public Rating rating;

	public long maxLatency = 0;

	public long minDownload = 0;

	public long minUpload = 0;

	/**
	 * A missing key or unknown rating name is logged and leaves the remaining fields at their
	 * defaults, rating possibly null.
	 */
	public PerformanceRequirement(JSONObject jsonObject) {
		try {
			rating = Rating.valueOf(jsonObject.getString("perf"));
			maxLatency = jsonObject.getLong("maxLat");
			minDownload = jsonObject.getLong("minDl");
			minUpload = jsonObject.getLong("minUl");
		} catch (JSONException | IllegalArgumentException ex) {
			ErrorLogger.log("PerformanceRequirement", ex);
		}
	}

	/**
	 * Returns whether or not better is greater or smaller, depending on the metric.
	 */
	public static Ordering getOrdering(final Metric metric) {
		switch (metric) {
			case DOWNLOAD:
				return Ordering.GREATER_BETTER;

			case UPLOAD:
				return Ordering.GREATER_BETTER;

			case LATENCY:
				return Ordering.SMALLER_BETTER;

			default:
				// not reached for the defined metrics
				return Ordering.SMALLER_BETTER;
		}
	}

	/**
	 * Returns 0 only for a null-free metric outside the three cases; a null metric throws.
	 */
	public long getThreshold(final Metric metric) {
		switch (metric) {
			case DOWNLOAD:
				return minDownload;
			case UPLOAD:
				return minUpload;
			case LATENCY:
				return maxLatency;
		}

		return 0;
	}

	/**
	 * Constructor from explicit values, e.g. those collected by a {@link Builder}.
	 */
	public PerformanceRequirement(final Rating rating, final long maxLatency,
								   final long minDownload, final long minUpload) {
		this.rating = rating;
		this.maxLatency = maxLatency;
		this.minDownload = minDownload;
		this.minUpload = minUpload;
	}

	/**
	 * Collects thresholds per metric; rating must be set directly since set ignores it.
	 */
	public static class Builder {
		public Rating rating;

		public long maxLatency = 0;

		public long minDownload = 0;

		public long minUpload = 0;

		public Builder set(final Metric metric, final long value) {
			switch (metric) {
				case DOWNLOAD:
					minDownload = value;
					break;

				case UPLOAD:
					minUpload = value;
					break;

				case LATENCY:
					maxLatency = value;
					break;

				default:
					break;
			}

			return this;
		}
	}

}
