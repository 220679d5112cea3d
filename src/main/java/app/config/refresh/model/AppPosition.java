package app.config.refresh.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * The slot (0..5) in which the user placed an app, keyed by the app's name.
 */
@Entity(tableName = "app_position")
public class AppPosition {

    /**
     * As the primary key, each name has at most one row; it is empty until set.
     */
    @PrimaryKey
    @NonNull
    public String name = "";

    /**
     * AppResult counts values outside 0..5 as unranked.
     */
    public int position;

    public AppPosition() {
    }

    @Ignore
    public AppPosition(@NonNull String name, int position) {
        this.name = name;
        this.position = position;
    }
}
