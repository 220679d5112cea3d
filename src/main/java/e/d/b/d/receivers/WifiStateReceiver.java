/*
 * Listens for the Wi-Fi STATE_CHANGE broadcast. On each one, it refreshes two trackers obtained
 * from ServiceLocator: the state tracker first, then the connection tracker.
 */
package e.d.b.d.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class WifiStateReceiver extends BaseReceiver implements IntentFilterProvider {
    @Override // IntentFilterProvider
    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        return filter;
    }

    @Override // BaseReceiver
    public void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action is ignored.
        if (action != null && action.equals("android.net.wifi.STATE_CHANGE")) {
            ServiceLocator.getWifiStateTracker().refresh();
            ServiceLocator.getWifiConnectionTracker().refresh();
        }
    }
}
