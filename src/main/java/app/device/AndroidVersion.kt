package app.device

import android.os.Build

/**
 * The device's API level and the feature checks made on it.
 */
class AndroidVersion {
    /**
     * Every check reads the level at call time; nothing is cached.
     */
    val sdkInt: Int
        get() = Build.VERSION.SDK_INT

    val isAtLeastApi17: Boolean
        get() = sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1

    val isAtLeastApi18: Boolean
        get() = sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2

    val isAtLeastApi24: Boolean
        get() = sdkInt >= Build.VERSION_CODES.N

    /**
     * API 23 is where runtime permission checks begin.
     */
    val isAtLeastMarshmallow: Boolean
        get() = sdkInt >= Build.VERSION_CODES.M

    /** From API 29, device identifiers (IMEI, MEID) are no longer readable by ordinary apps. */
    val isDeviceIdRestricted: Boolean
        get() = sdkInt >= Build.VERSION_CODES.Q

    /** TelephonyManager.getImei and getMeid exist from API 26. */
    fun supportsMeidAndImei(): Boolean = sdkInt >= Build.VERSION_CODES.O
}
