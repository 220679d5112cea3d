package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.config.refresh.SdkManager

/**
 * Alarms are dropped when the app is replaced, so the config alarm is set again.
 */
class AppUpgradedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // The application context is used because the receiver's context is valid only during
        // onReceive.
        SdkManager.getInstance().scheduleConfigAlarm(context.applicationContext)
    }
}
