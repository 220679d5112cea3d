package e.d.b.d.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the screen turning on or off and refreshes the screen tracker.
 */
public final class ScreenStateReceiver extends BaseReceiver implements IntentFilterProvider {
    @Override // IntentFilterProvider
    public IntentFilter createIntentFilter() {
        // Screen on and off broadcasts reach only receivers registered at runtime, not ones
        // declared in the manifest.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

    @Override // BaseReceiver
    public void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action leaves the screen tracker untouched.
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
            ServiceLocator.getScreenStateTracker().refresh();
        }
    }
}
