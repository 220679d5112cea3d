package vendor.platform.sdk.di

import android.os.Build

/**
 * How SDK requests reach the task service. From API 26 an app in the background may not start a
 * service, so requests go through JobScheduler there.
 */
class TaskSettings {
    /**
     * O is API 26, so on 25 and below the alarm-and-service path is used.
     */
    fun usesJobScheduler(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
