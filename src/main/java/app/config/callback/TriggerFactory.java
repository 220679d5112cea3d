package app.config.callback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.EnumMap;
import java.util.Map;

import app.sdk.core.device.trigger.TriggerType;
import sdk.monitoring.core.domain.service.ConnectivityChecker;

/**
 * Builds the trigger of each TriggerType, one shared instance per type. Each trigger takes its
 * state tracker from the given map (the trackers the receivers refresh); a type without one gets a
 * plain tracker of its own.
 */
public final class TriggerFactory {
    /** Battery level, in percent, at or below which the battery counts as low. */
    private static final int BATTERY_LOW_PERCENT = 15;

    private final Context context;
    private final ConnectivityChecker connectivityChecker;
    private final Map<TriggerType, app.trigger.Trigger> trackers;
    /**
     * One shared trigger per type, filled on first request. Only touched inside the synchronized
     * create(TriggerType).
     */
    private final Map<TriggerType, Trigger> triggers = new EnumMap<>(TriggerType.class);

    public TriggerFactory(Context context, ConnectivityChecker connectivityChecker,
                          Map<TriggerType, app.trigger.Trigger> trackers) {
        // The application context lives as long as the process, so this long-lived factory holds
        // no activity. The given context is kept only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connectivityChecker = connectivityChecker;
        this.trackers = trackers;
    }

    /** The trigger named by a config trigger name, or null when no TriggerType has that name. */
    public Trigger create(String name) {
        // An exact, case-sensitive match on the enum name. A null or unknown name matches nothing
        // and falls through to null.
        for (TriggerType type : TriggerType.values()) {
            if (type.name().equals(name)) {
                return create(type);
            }
        }
        return null;
    }

    /**
     * Synchronized so that two threads asking for the same type get one instance rather than
     * building two.
     */
    public synchronized Trigger create(TriggerType type) {
        Trigger trigger = triggers.get(type);
        if (trigger == null) {
            app.trigger.Trigger tracker = trackers.get(type);
            if (tracker == null) {
                // This tracker belongs only to the new trigger; it is not added to the given map.
                tracker = new app.trigger.Trigger();
            }
            trigger = new StateTrigger(type, tracker, conditionFor(type));
            triggers.put(type, trigger);
        }
        return trigger;
    }

    private StateTrigger.Condition conditionFor(TriggerType type) {
        switch (type) {
            case WIFI_ON:
                return connectivityChecker::isWifiEnabled;
            case WIFI_OFF:
                return () -> !connectivityChecker.isWifiEnabled();
            case WIFI_CONNECTED:
                return connectivityChecker::isConnected;
            case WIFI_DISCONNECTED:
                return () -> !connectivityChecker.isConnected();
            case POWER_CONNECTED:
                // Any positive plugged value is a power source. An unknown state (-1) makes both
                // POWER_CONNECTED and POWER_DISCONNECTED false.
                return () -> pluggedState() > 0;
            case POWER_DISCONNECTED:
                return () -> pluggedState() == 0;
            case BATTERY_LOW:
                return this::isBatteryLow;
            case BATTERY_OKAY:
                return () -> !isBatteryLow();
            case SCREEN_ON:
                return this::isScreenOn;
            case SCREEN_OFF:
                return () -> !isScreenOn();
            case CALL_STARTED:
                // Both ringing and off-hook count as a call in progress.
                return () -> callState() != TelephonyManager.CALL_STATE_IDLE;
            case CALL_ENDED:
                return () -> callState() == TelephonyManager.CALL_STATE_IDLE;
            case LOCATION_ENABLED:
                return this::isLocationEnabled;
            case DEVICE_SHUTDOWN:
                // Only the shutdown broadcast tells of it; while the engine checks, the device runs.
                return () -> false;
            case LOCATION_HAS_IMPROVED:
            default:
                // An event without a lasting state: its tracker only prompts a new evaluation.
                return () -> true;
        }
    }

    private Intent batteryStatus() {
        // Registering a null receiver only returns the current sticky battery intent, or null if
        // there is none; nothing stays registered.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** The "plugged" extra of the sticky battery intent: 0 on battery, -1 when unknown. */
    private int pluggedState() {
        Intent status = batteryStatus();
        return status != null ? status.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : -1;
    }

    private boolean isBatteryLow() {
        Intent status = batteryStatus();
        if (status == null) {
            return false;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer division rounds down: level 31 of scale 200 gives 15, which counts as low. A
        // missing level or a scale of zero counts as not low.
        return level >= 0 && scale > 0 && level * 100 / scale <= BATTERY_LOW_PERCENT;
    }

    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the screen counts as off, so SCREEN_OFF holds.
        return powerManager != null && powerManager.isInteractive();
    }

    private int callState() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            // Without telephony the state is idle, so CALL_ENDED holds and CALL_STARTED never
            // does.
            return TelephonyManager.CALL_STATE_IDLE;
        }
        return telephonyManager.getCallState();
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being enabled is enough.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
