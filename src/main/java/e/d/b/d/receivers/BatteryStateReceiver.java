package e.d.b.d.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the battery becoming low or okay again and refreshes the battery tracker.
 */
public final class BatteryStateReceiver extends BaseReceiver implements IntentFilterProvider {
    @Override // IntentFilterProvider
    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // Both actions share one filter, so one registration covers low and okay.
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        return filter;
    }

    @Override // BaseReceiver
    public void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored; only these two refresh the battery tracker.
        if (Intent.ACTION_BATTERY_LOW.equals(action) || Intent.ACTION_BATTERY_OKAY.equals(action)) {
            ServiceLocator.getBatteryStateTracker().refresh();
        }
    }
}
