package app.speedtest.test.state

import app.task.types.TransferTypes
import lib.measurement.ui.speedtest.state.TestStatus

/** The current speed test: its last reported status and what it has measured. */
class TestState {
    var result: TransferTypes = TransferTypes()

    /** Setting null (a new run, or the end of one) clears the error marks of the last run. */
    var status: TestStatus? = null
        set(value) {
            // didError lives on the shared enum constants, so every status is cleared before the
            // new value is stored, not only the current one.
            if (value == null) TestStatus.values().forEach { it.clearDidError() }
            field = value
        }

    fun isInProgress(): Boolean {
        val current = status
        // An errored status counts as finished, as do null and JUST_COMPLETED.
        return current != null && current != TestStatus.JUST_COMPLETED && !current.didError
    }
}
