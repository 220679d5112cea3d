package app.config.refresh.activity;

import app.config.refresh.controller.MonsterController;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

/** On resume, reloads the monster after a short delay (onStop cancels it). */
public class ResumeAction implements MonsterController.PendingAction {

    public static final long RELOAD_DELAY = 500;

    public final AppChooserActivity activity;

    public ResumeAction(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        // Posts the shared reloadRunnable, so onStop can remove the pending reload by that same
        // reference.
        activity.handler.postDelayed(activity.reloadRunnable, RELOAD_DELAY);
    }
}
