/*
 * Ends a flow by opening the main activity as the root of a fresh task.
 */
package app.actions;

import android.content.Context;
import android.content.Intent;

import app.config.refresh.util.ActivityNavigator;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public final class MainActivityLauncher implements Finishable {
    public final Context context;

    public MainActivityLauncher(Context context) {
        this.context = context;
    }

    @Override // app.actions.Finishable
    public void finish() {
        Intent mainIntent = new Intent(this.context, MainActivity.class);
        // NEW_TASK lets a non-activity Context start the activity, and CLEAR_TASK drops the
        // activities already in that task, so Back does not return to them.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityNavigator.launch(this.context, mainIntent, false);
    }
}
