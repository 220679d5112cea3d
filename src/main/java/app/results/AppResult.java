package app.results;

import app.config.refresh.model.AppPosition;
import app.performance.AppEntry;
import app.performance.Rating;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * One app of the performance config with its grade for a speed result and its saved slot.
 */
public class AppResult {

    public final AppEntry info;

    /** Null while there is no speed result to grade. */
    public Rating rating;

    /** True when a saved slot 0..5 exists for this app. */
    public boolean ranked;

    /** The saved slot index, -1 when none. */
    public int rank = -1;

    public boolean labelHidden;

    public AppResult(AppEntry info, SpeedResult speedResult) {
        this.info = info;
        // Graded once here; a newer speed result needs a new AppResult.
        this.rating = info.getRating(speedResult);

        // This runs a database query on the calling thread.
        AppPosition position = SpeedTestDatabase.getInstance(Application.getAppContext())
                .appPositionDao().findByName(info.appName);
        if (position != null) {
            rank = position.position;
            // A stored 6 gives rank 6 but ranked false.
            ranked = rank >= 0 && rank < 6;
        }
    }
}
