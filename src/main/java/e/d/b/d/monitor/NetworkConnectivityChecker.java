/*
 * Answers connectivity questions using Android's ConnectivityManager and WifiManager. isConnected
 * takes one of two paths depending on API level. On Marshmallow and later it reads the active
 * network's capabilities; on older versions it reads the active network's NetworkInfo. Either way
 * it returns true only for Wi-Fi, and on the old path only when that network is also connected.
 * Mobile data counts as not connected.
 */
package e.d.b.d.monitor;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.device.AndroidVersion;
import sdk.monitoring.core.domain.service.ConnectivityChecker;

public final class NetworkConnectivityChecker implements ConnectivityChecker {
    public final AndroidVersion androidVersion;
    public final ConnectivityManager connectivityManager;
    public final WifiManager wifiManager;

    public NetworkConnectivityChecker(AndroidVersion androidVersion, WifiManager wifiManager, ConnectivityManager connectivityManager) {
        this.androidVersion = androidVersion;
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
    }

    // Transport/type 1 is Wi-Fi
    @Override // ConnectivityChecker
    public boolean isConnected() {
        // getActiveNetwork exists only from API 23, so the version check must come before it.
        if (this.androidVersion.isAtLeastMarshmallow()) {
            Network network = this.connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = this.connectivityManager.getNetworkCapabilities(network);
            // Null capabilities, for example when there is no active network, fall through to
            // false.
            if (capabilities != null) {
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        } else {
            // currentNetworkInfo is called separately for each value, so each read sees the active
            // network at that moment.
            NetworkInfo connectedInfo = currentNetworkInfo();
            boolean hardwareConnected = connectedInfo != null ? connectedInfo.isConnected() : false;
            NetworkInfo typeInfo = currentNetworkInfo();
            boolean isWifi = typeInfo != null && typeInfo.getType() == ConnectivityManager.TYPE_WIFI;
            NetworkInfo labelInfo = currentNetworkInfo();
            String description = describeNetworkType(labelInfo != null ? Integer.valueOf(labelInfo.getType()) : null);
            StringBuilder sb = new StringBuilder().append("hardware: ");
            NetworkInfo logInfo = currentNetworkInfo();
            sb.append(logInfo != null ? Boolean.valueOf(logInfo.isConnected()) : null).append(" text: ").append(description).toString();
            if (isWifi && hardwareConnected) {
                return true;
            }
        }
        return false;
    }

    @Override // ConnectivityChecker
    public boolean isWifiEnabled() {
        // Reports whether the Wi-Fi radio is on, not whether a network is joined.
        return this.wifiManager.isWifiEnabled();
    }

    @Override // ConnectivityChecker
    public int getConnectionType() {
        NetworkInfo info = currentNetworkInfo();
        // -1 stands for no active network.
        int type = info != null ? info.getType() : -1;
        describeNetworkType(Integer.valueOf(type));
        return type;
    }

    public final NetworkInfo currentNetworkInfo() {
        return this.connectivityManager.getActiveNetworkInfo();
    }

    public final String describeNetworkType(Integer connectionType) {
        // Example: 0 gives "Mobile (0)", 1 gives "WIFI (1)", -1 gives "None (-1)", null gives
        // "Unknown type (null)", and 9 gives "Unknown type (9)".
        return (connectionType != null && connectionType.intValue() == -1) ? "None (" + connectionType + ")" : (connectionType != null && connectionType.intValue() == ConnectivityManager.TYPE_MOBILE) ? "Mobile (" + connectionType + ")" : (connectionType != null && connectionType.intValue() == ConnectivityManager.TYPE_WIFI) ? "WIFI (" + connectionType + ")" : "Unknown type (" + connectionType + ")";
    }
}
