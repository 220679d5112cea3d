// Stand-in for the maker's SDK device-info helper: a per-install device id and the support string "<id> <first install time>".
package sdk.common.lib.device.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class DeviceInfo {
    private static final String PREFS = "device_info_standin";

    private DeviceInfo() {
    }

    /** A stable id for this install, created once and kept in the stand-in's own preferences. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** The device id and the app's first install time (ms), for support. */
    public static String getDeviceIdTime(Context context) {
        long installTime = 0;
        try {
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // Unknown install time stays 0.
        }
        return getDeviceId(context) + " " + installTime;
    }
}
