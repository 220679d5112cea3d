/*
 * Declares one method a receiver uses to build the IntentFilter it listens with.
 */
package e.d.b.d.receivers;

import android.content.IntentFilter;

public interface IntentFilterProvider {
    IntentFilter createIntentFilter();
}
