package app.config.refresh.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.config.refresh.model.AppPosition;

@Dao
public interface AppPositionDao {

    /**
     * A second insert for the same name replaces the row, so each app keeps a single slot.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppPosition position);

    /**
     * Null when the app has no saved slot.
     */
    @Query("SELECT * FROM app_position WHERE name = :name")
    AppPosition findByName(String name);

    @Query("DELETE FROM app_position")
    void deleteAll();
}
