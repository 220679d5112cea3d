package app.config.refresh.activity;

import java.util.Arrays;

import app.results.AppResult;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

/**
 * Fills the grid with the apps that are in none of the six slots; posted to the grid so that it
 * runs after layout, when the grid's width is known.
 */
public class GridPopulator implements Runnable {

    public final AppChooserActivity activity;

    public GridPopulator(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (AppResult app : activity.installedApps) {
            // Arrays.asList wraps the slots without copying. contains goes through equals, so a
            // chosen app is left out even when it is a different instance.
            if (!Arrays.asList(activity.chosenApps).contains(app)) {
                AppChooserActivity.addAppView(activity, app);
            }
        }
    }
}
