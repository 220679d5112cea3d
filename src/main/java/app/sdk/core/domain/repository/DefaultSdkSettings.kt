package app.sdk.core.domain.repository

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import app.config.refresh.SdkManager

/**
 * SdkSettings read from where the SDK keeps them: the enabled flag in the config repository, the
 * consent where SdkManager.hasUserConsent reads it, location from the permission and providers.
 */
class DefaultSdkSettings(
    context: Context,
    private val configRepository: ConfigRepository
) : SdkSettings {
    /**
     * The application context, so these settings do not hold an Activity.
     */
    private val context: Context = context.applicationContext

    override fun isEnabled(): Boolean = configRepository.isEnabled()

    /**
     * SdkManager is fetched on every call and not cached here.
     */
    override fun isConsentGiven(): Boolean = SdkManager.getInstance().hasUserConsent(context)

    override fun isLocationEnabled(): Boolean {
        // Either permission is enough, so coarse location alone counts as granted.
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!granted) return false
        // Without a LocationManager, location counts as off.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        // Only GPS and network count; other providers being on does not make location enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
