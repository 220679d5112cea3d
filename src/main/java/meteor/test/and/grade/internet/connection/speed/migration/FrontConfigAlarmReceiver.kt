package meteor.test.and.grade.internet.connection.speed.migration

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.config.refresh.ConfigUpdateTask
import app.config.refresh.SdkManager
import app.config.refresh.UnitFunctionWrapper
import vendor.platform.sdk.di.Features

/**
 * The periodic front-config refresh: the alarm set by SdkManager.scheduleConfigAlarm runs one
 * ConfigUpdateTask on the SDK's executor.
 */
class FrontConfigAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val appContext = context.applicationContext
        // onReceive runs on the main thread and must return quickly, so the update goes to the SDK
        // executor. The empty callback ignores completion.
        Features.getInstance().executor().execute(
            ConfigUpdateTask(appContext, SdkManager.getInstance(), UnitFunctionWrapper {})
        )
    }
}
