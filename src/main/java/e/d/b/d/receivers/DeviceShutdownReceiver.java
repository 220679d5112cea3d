package e.d.b.d.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the device shutting down and refreshes the shutdown tracker.
 */
public final class DeviceShutdownReceiver extends BaseReceiver implements IntentFilterProvider {
    @Override // IntentFilterProvider
    public IntentFilter createIntentFilter() {
        // Sent as the device powers off, so the refresh has little time to run.
        return new IntentFilter(Intent.ACTION_SHUTDOWN);
    }

    @Override // BaseReceiver
    public void handleIntent(Context context, Intent intent) {
        // Any other action leaves the shutdown tracker untouched.
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            ServiceLocator.getDeviceShutdownTracker().refresh();
        }
    }
}
