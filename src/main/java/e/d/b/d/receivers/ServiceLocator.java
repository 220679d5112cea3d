package e.d.b.d.receivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import app.device.AndroidVersion;
import e.d.b.d.monitor.ConnectivityCheckHolder;
import e.d.b.d.monitor.ContextAwareCheck;
import e.d.b.d.monitor.NetworkConnectionCheck;
import e.d.b.d.monitor.NetworkConnectivityChecker;
import e.d.b.d.monitor.NoopTaskCheck;
import e.d.b.d.monitor.PowerPluggedCheck;
import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * Holds the one device-state tracker per broadcast that the receivers refresh and the triggers
 * read, each built from the application context on first use.
 */
public final class ServiceLocator {
    /**
     * These fields are read and written only inside the synchronized getters, which lock the
     * class, so each tracker is built at most once.
     */
    private static NetworkConnectivityChecker connectivityChecker;
    private static ConnectivityCheckHolder wifiStateTracker;
    private static NetworkConnectionCheck wifiConnectionTracker;
    private static PowerPluggedCheck powerStateTracker;
    private static NoopTaskCheck deviceShutdownTracker;
    private static ContextAwareCheck batteryStateTracker;
    private static ContextAwareCheck screenStateTracker;
    private static ContextAwareCheck callStateTracker;

    private ServiceLocator() {
    }

    /**
     * The application context, so trackers built here hold no activity.
     */
    private static Context context() {
        return Application.getAppContext();
    }

    /**
     * Lazy, so no system service is fetched until some tracker needs one.
     */
    public static synchronized NetworkConnectivityChecker getConnectivityChecker() {
        if (connectivityChecker == null) {
            Context context = context();
            // Built once and shared by the Wi-Fi state tracker and the Wi-Fi connection tracker.
            connectivityChecker = new NetworkConnectivityChecker(
                    new AndroidVersion(),
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE),
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        }
        return connectivityChecker;
    }

    /** Wi-Fi switched on or off. */
    public static synchronized ConnectivityCheckHolder getWifiStateTracker() {
        if (wifiStateTracker == null) {
            // getConnectivityChecker takes the class lock already held here; Java locks are
            // reentrant, so this cannot deadlock.
            wifiStateTracker = new ConnectivityCheckHolder(getConnectivityChecker());
        }
        return wifiStateTracker;
    }

    /** Wi-Fi connected or disconnected. */
    public static synchronized NetworkConnectionCheck getWifiConnectionTracker() {
        if (wifiConnectionTracker == null) {
            wifiConnectionTracker = new NetworkConnectionCheck(getConnectivityChecker());
        }
        return wifiConnectionTracker;
    }

    /** Charger connected or disconnected. */
    public static synchronized PowerPluggedCheck getPowerStateTracker() {
        if (powerStateTracker == null) {
            powerStateTracker = new PowerPluggedCheck(context());
        }
        return powerStateTracker;
    }

    /** Device shutting down. */
    public static synchronized NoopTaskCheck getDeviceShutdownTracker() {
        if (deviceShutdownTracker == null) {
            deviceShutdownTracker = new NoopTaskCheck();
        }
        return deviceShutdownTracker;
    }

    /** Battery low or okay. */
    public static synchronized ContextAwareCheck getBatteryStateTracker() {
        if (batteryStateTracker == null) {
            // The battery, screen and call trackers are separate instances of one class, and none
            // is shared with another.
            batteryStateTracker = new ContextAwareCheck(context());
        }
        return batteryStateTracker;
    }

    /** Screen on or off. */
    public static synchronized ContextAwareCheck getScreenStateTracker() {
        if (screenStateTracker == null) {
            screenStateTracker = new ContextAwareCheck(context());
        }
        return screenStateTracker;
    }

    /** Phone call state changed. */
    public static synchronized ContextAwareCheck getCallStateTracker() {
        if (callStateTracker == null) {
            callStateTracker = new ContextAwareCheck(context());
        }
        return callStateTracker;
    }
}
