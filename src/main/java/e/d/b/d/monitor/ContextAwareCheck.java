/*
 * A Trigger subclass that only stores an Android Context in a final field.
 */
package e.d.b.d.monitor;

import android.content.Context;

import app.trigger.Trigger;

public final class ContextAwareCheck extends Trigger {
    public final Context context;

    public ContextAwareCheck(Context context) {
        this.context = context;
    }
}
