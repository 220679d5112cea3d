package e.d.b.d.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the charger being connected or disconnected and refreshes the power tracker.
 */
public final class PowerStateReceiver extends BaseReceiver implements IntentFilterProvider {
    @Override // IntentFilterProvider
    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // Both actions share one filter, so one registration covers connect and disconnect.
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return filter;
    }

    @Override // BaseReceiver
    public void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored; only these two refresh the power tracker.
        if (Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            ServiceLocator.getPowerStateTracker().refresh();
        }
    }
}
