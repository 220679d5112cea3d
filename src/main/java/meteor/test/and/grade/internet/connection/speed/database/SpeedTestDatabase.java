package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.config.refresh.dao.AppPositionDao;
import app.config.refresh.model.AppPosition;
import app.results.SpeedResult;

/**
 * The app's own database: the chosen apps' slots and the finished speed tests. The app chooser
 * and PerformanceConfig query it on the UI thread, hence allowMainThreadQueries.
 */
@Database(entities = {AppPosition.class, SpeedResult.class}, version = 1, exportSchema = false)
public abstract class SpeedTestDatabase extends RoomDatabase {

    private static SpeedTestDatabase instance;

    // Synchronized so that two threads cannot build two instances. The application context is kept
    // so no activity is held.
    public static synchronized SpeedTestDatabase getInstance(Context context) {
        if (instance == null) {
            // Version 1 with no migration: Room refuses to open the file if an entity's schema
            // changes without a version bump and a migration.
            instance = Room.databaseBuilder(context.getApplicationContext(), SpeedTestDatabase.class,
                    "speed_test.db").allowMainThreadQueries().build();
        }
        return instance;
    }

    public abstract AppPositionDao appPositionDao();

    public abstract SpeedResultDao speedResultDao();

    /** Stores one finished speed test; returns its row id. */
    public long insert(SpeedResult result) {
        return speedResultDao().insert(result);
    }

    /** The newest stored speed test, or null when none was stored. */
    public SpeedResult latestResult() {
        return speedResultDao().latest();
    }
}
