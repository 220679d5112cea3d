package app.speed.test.android.client.core.sdk.upgrade

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

/**
 * Registers the app-upgrade receiver with the application context, off the main thread.
 */
class AppUpgradeRegistrationTask(
    private val context: Context,
    private val receiver: BroadcastReceiver,
    private val filter: IntentFilter
) : Runnable {
    override fun run() {
        // The application context keeps the registration tied to the process rather than to the
        // caller's component. Broadcasts are still delivered on the main thread.
        context.applicationContext.registerReceiver(receiver, filter)
    }
}
