package e.d.b.d.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.trigger.Trigger;

public final class PowerPluggedCheck extends Trigger {
    public final Context context;

    public PowerPluggedCheck(Context context) {
        this.context = context;
    }

    public final boolean isPluggedIn() {
        // A null receiver returns the sticky battery intent without registering anything.
        IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        Intent batteryStatus = this.context.registerReceiver(null, filter);
        // The device counts as plugged in when the "plugged" extra names a power source (above
        // 0); 0 is on battery. A missing intent means not plugged in.
        return (batteryStatus != null ? batteryStatus.getIntExtra("plugged", -1) : -1) > 0;
    }
}
