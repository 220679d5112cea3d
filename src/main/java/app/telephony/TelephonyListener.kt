package app.telephony

import android.telephony.ServiceState
import android.telephony.TelephonyManager

/**
 * Keeps the last service state reported for one telephony manager. It listens through a
 * PhoneStateMonitor, so it must be created on a thread with a Looper (the main thread).
 */
class TelephonyListener(val telephonyManager: TelephonyManager) : PhoneStateMonitor.ServiceStateListener {

    /** The last service state reported, or null before the first report. */
    @Volatile
    var serviceState: ServiceState? = null
        private set

    /**
     * The monitor is created here with this object as its listener, so reports can come in as soon
     * as the object exists.
     */
    private val monitor = PhoneStateMonitor(telephonyManager).also { it.serviceStateListener = this }

    override fun onServiceState(serviceState: ServiceState?) {
        // A null report is stored too, so serviceState can go back to null after a first state.
        this.serviceState = serviceState
    }
}
