package app.device

import android.os.Build

/**
 * The device's API level and the feature checks made on it.
 */
class AndroidVersion {
    val sdkInt: Int
        get() = Build.VERSION.SDK_INT

    val isAtLeastApi17: Boolean
        get() = sdkInt >= 17

    val isAtLeastApi18: Boolean
        get() = sdkInt >= 18

    val isAtLeastApi24: Boolean
        get() = sdkInt >= 24

    val isAtLeastMarshmallow: Boolean
        get() = sdkInt >= 23

    /** From API 29, device identifiers (IMEI, MEID) are no longer readable by ordinary apps. */
    val isDeviceIdRestricted: Boolean
        get() = sdkInt >= 29

    /** TelephonyManager.getImei and getMeid exist from API 26. */
    fun supportsMeidAndImei(): Boolean = sdkInt >= 26
}
