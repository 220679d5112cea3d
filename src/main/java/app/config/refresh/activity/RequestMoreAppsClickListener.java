package app.config.refresh.activity;

import android.content.Intent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

/** Opens the feedback screen with its "idea" option preset, to ask for more apps. */
public class RequestMoreAppsClickListener implements View.OnClickListener {

    public final AppChooserActivity activity;

    public RequestMoreAppsClickListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MessageMonsterActivity.class);
        // This key must match the one MessageMonsterActivity reads, or the idea option is not
        // preset.
        intent.putExtra("INTENT_ACTION_REQUEST_MORE_APPS", true);
        activity.startActivity(intent);
    }
}
