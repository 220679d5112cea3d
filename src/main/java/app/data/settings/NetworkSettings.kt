package app.data.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * What the telephony readers may collect.
 */
class NetworkSettings(
    private val context: Context,
    /** Whether every SIM is read; null when nothing says (then they are read as found). */
    val isMultiSimEnabled: Boolean? = null
) {
    /** A location permission is granted, so cell locations may be read. */
    val isLocationAllowed: Boolean
        get() = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
