/*
 * Receives service state and signal strength callbacks from a TelephonyManager, logs each one and
 * forwards it to whichever listener is set. With a null manager it never registers, so no callback
 * arrives.
 */
package app.telephony

import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyManager

class PhoneStateMonitor(telephonyManager: TelephonyManager?) : PhoneStateListener() {

    /**
     * Both are set after construction; a callback that arrives while its listener is null is only
     * logged.
     */
    var serviceStateListener: ServiceStateListener? = null
    var signalStrengthListener: SignalStrengthListener? = null

    interface SignalStrengthListener {
        fun onSignalStrength(signalStrength: SignalStrength?)
    }

    interface ServiceStateListener {
        fun onServiceState(serviceState: ServiceState?)
    }

    init {
        // Each listen call replaces the listened events, so both are registered at once.
        telephonyManager?.listen(this, LISTEN_SERVICE_STATE or LISTEN_SIGNAL_STRENGTHS)
    }

    override fun onServiceStateChanged(serviceState: ServiceState?) {
        "onServiceStateChanged - $serviceState".log()
        serviceStateListener?.onServiceState(serviceState)
    }

        /**
         * Forwards the same possibly null value it received.
         */
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
            "onSignalStrengthsChanged - $signalStrength".log()
            signalStrengthListener?.onSignalStrength(signalStrength)
        }
    }
