package app.ui

import app.speedtest.test.SpeedTestManager
import app.task.types.TransferTypes
import lib.measurement.ui.speedtest.state.TestStatus

/** Receives each speed-test status with the values measured so far. */
interface SpeedTestResultListener : SpeedTestManager.Listener {
    /**
     * Called once per status, with the values measured up to that status.
     */
    fun onResult(status: TestStatus, result: TransferTypes)
}
