package app.config.refresh.activity;

import app.config.refresh.controller.MonsterController;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

/** Rebuilds the grid of apps not chosen. */
public class RefreshAction implements MonsterController.PendingAction {

    public final AppChooserActivity activity;

    public RefreshAction(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        activity.gridLayout.removeAllViews();
        // Posting defers the refill until after the pending layout, when the emptied grid has its
        // width.
        activity.gridLayout.post(new GridPopulator(activity));
    }
}
