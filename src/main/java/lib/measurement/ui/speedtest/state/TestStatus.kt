package lib.measurement.ui.speedtest.state

/**
 * The phases of a speed test as the screen shows them. didError marks the phase a run failed in;
 * it is cleared when the next run begins (TestState.status set to null).
 */
enum class TestStatus {
    PING_RUNNING,
    DL_PREPARING,
    DL_RUNNING,
    UL_PREPARING,
    UL_STARTED,
    UL_RUNNING,
    JUST_COMPLETED;

    /**
     * The flag sits on the shared enum constant, so there is one per phase for the whole process.
     * It is volatile so other threads see changes.
     */
    @Volatile
    var didError: Boolean = false
        private set

    fun setDidError() {
        didError = true
    }

    fun clearDidError() {
        didError = false
    }
}
