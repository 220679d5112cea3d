package app.results;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One finished speed test, as graded by {@link app.performance.AppEntry#rate}: latency in ms,
 * download and upload in kbps (the units of maxLat / minDl / minUl in app_performance_config).
 */
@Entity(tableName = "speed_result")
public class SpeedResult {

    /**
     * 0 on a new object; Room assigns the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    /** When the test finished, in ms since the epoch; the newest row is the latest result. */
    public long timestamp;

    public long latency;

    public long download;

    public long upload;

    public SpeedResult() {
    }

    @Ignore
    public SpeedResult(long latency, long download, long upload) {
        // Stamped with the current time, so construct this when the test finishes.
        this.timestamp = System.currentTimeMillis();
        this.latency = latency;
        this.download = download;
        this.upload = upload;
    }
}
