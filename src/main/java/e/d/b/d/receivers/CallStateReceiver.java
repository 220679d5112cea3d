package e.d.b.d.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Listens for phone call state changes and refreshes the call tracker.
 */
public final class CallStateReceiver extends BaseReceiver implements IntentFilterProvider {
    @Override // IntentFilterProvider
    public IntentFilter createIntentFilter() {
        // This broadcast arrives only when the app holds the phone state permission.
        return new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    @Override // BaseReceiver
    public void handleIntent(Context context, Intent intent) {
        // Any other action leaves the call tracker untouched.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            ServiceLocator.getCallStateTracker().refresh();
        }
    }
}
