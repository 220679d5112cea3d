package e.d.b.d.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver whose broadcasts are handled by handleIntent.
 */
public abstract class BaseReceiver extends BroadcastReceiver {
    /**
     * Called for every broadcast received; each subclass checks the action before acting.
     */
    public abstract void handleIntent(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }
}
