package app.receivers

import android.util.Log

private const val TAG = "ReceiverManager"

internal fun logI(msg: String) {
    Log.i(TAG, msg)
}

internal fun logW(msg: String) {
    Log.w(TAG, msg)
}

internal fun logE(msg: String) {
    Log.e(TAG, msg)
}

/**
 * Logged at debug level, below the info level of logI.
 */
internal fun logAnywhere(msg: String) {
    Log.d(TAG, msg)
}
