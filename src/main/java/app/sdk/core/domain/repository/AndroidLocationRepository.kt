package app.sdk.core.domain.repository

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import app.sdk.core.domain.model.DeviceLocation
import java.util.concurrent.CopyOnWriteArrayList

/**
 * LocationRepository over the platform LocationManager. Without a location permission there is no
 * fix and no update.
 */
class AndroidLocationRepository(context: Context) : LocationRepository {
    /**
     * The application context, so holding this repository does not keep an Activity alive.
     */
    private val context: Context = context.applicationContext
    /**
     * Copy-on-write, so listeners can be added or removed while a fix is being delivered without a
     * ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<LocationRepository.LocationListener>()
    private var locationManager: LocationManager? = null

    private val updateListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            val fix = location.toDeviceLocation()
            for (listener in listeners) {
                listener.onLocationUpdated(fix)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    override fun prepare() {
        if (locationManager == null) {
            // Cached after the first lookup; if the service is unavailable it stays null and the
            // next call tries again.
            locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        }
    }

    /** The newest last-known fix of the enabled providers. */
    @Suppress("MissingPermission")
    override fun getLastLocation(): DeviceLocation? {
        prepare()
        val manager = locationManager ?: return null
        // Checked on every call, because the user can revoke the permission at any time.
        if (!hasPermission()) return null
        // Only enabled providers are asked; the fix with the newest time wins, and the result is
        // null when none has one.
        return manager.getProviders(true)
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
            ?.toDeviceLocation()
    }

    override fun addListener(listener: LocationRepository.LocationListener) {
        // A listener already added is ignored, so it never gets the same fix twice.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: LocationRepository.LocationListener) {
        listeners.remove(listener)
    }

    /** Asks the best enabled provider for one new fix, delivered to the listeners. */
    @Suppress("MissingPermission", "DEPRECATION")
    override fun requestLocationUpdate() {
        prepare()
        val manager = locationManager ?: return
        if (!hasPermission()) return
        val provider = when {
            // Network is tried first and GPS only when network is off; with neither on, no request
            // is made and listeners get nothing.
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            else -> return
        }
        // The fix is delivered on the main looper, so listeners run on the main thread and should
        // return quickly.
        manager.requestSingleUpdate(provider, updateListener, Looper.getMainLooper())
    }

    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * time is Location.getTime, wall-clock milliseconds, which keeps it comparable with
     * System.currentTimeMillis.
     */
    private fun Location.toDeviceLocation() = DeviceLocation(latitude, longitude, accuracy, time, provider)
}
