package meteor.test.and.grade.internet.connection.speed.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.results.SpeedResult;

@Dao
public interface SpeedResultDao {

    @Insert
    long insert(SpeedResult result);

    /**
     * A tie on timestamp goes to the higher id, which is the later insert.
     */
    @Query("SELECT * FROM speed_result ORDER BY timestamp DESC, id DESC LIMIT 1")
    SpeedResult latest();
}
