package app.performance;

/**
 *
 * An enum representing the possible ratings used in the performance config json file.
 *
 */
public enum Rating {
	/**
	 * The value follows declaration order, best first; getAllRequirements relies on the same
	 * order.
	 */
	AWESOME(0),
	VERY_GOOD(1),
	OK(2),
	POOR(3);

	public int mValue;

	Rating(final int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
