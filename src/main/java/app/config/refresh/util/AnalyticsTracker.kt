package app.config.refresh.util

import android.content.Context
import android.util.Log

/**
 * Analytics events of the app's screens. Events go to the log.
 */
object AnalyticsTracker {

    private const val TAG = "AnalyticsTracker"

    fun init(context: Context) {
        Log.i(TAG, "init ${context.packageName}")
    }

    /**
     * JvmOverloads lets Java call this with two, three or four arguments.
     */
    @JvmOverloads
    fun trackEvent(category: String, action: String, label: String? = null, value: Long = 0) {
        Log.i(TAG, "event category=$category action=$action label=$label value=$value")
    }
}
