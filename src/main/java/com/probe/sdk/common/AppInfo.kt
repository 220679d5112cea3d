package com.probe.sdk.common

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * The app's own package facts sent with config requests.
 */
class AppInfo(val context: Context) {
    fun targetSdk(): Int = context.applicationInfo.targetSdkVersion

    /**
     * PackageInfoCompat gives a long version code, so versionCodeMajor is included where the
     * platform has it.
     */
    fun versionCode(): Long {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return PackageInfoCompat.getLongVersionCode(info)
    }
}
