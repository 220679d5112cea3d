package app.telephony

import android.util.Log

/**
 * Logs this string at debug level under the tag Telephony.
 */
internal fun String.log() {
    Log.d("Telephony", this)
}
