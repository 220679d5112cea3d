package app.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.performance.PerformanceRequirement.Metric;
import app.results.AppResult;
import app.results.SpeedResult;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/** Grading a speed result (latency ms, download/upload kbps) per app and overall. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceRatingTest {

    private static PerformanceRequirements reqs(String json) throws Exception {
        return new PerformanceRequirements(new JSONArray(json));
    }

    /**
     * Latency is a maximum in ms, download and upload are minimum kbps. POOR, with maxLat 100000
     * and zero minimums, is the last tier.
     */
    private static final String A = "["
            + "{\"perf\":\"AWESOME\",\"maxLat\":50,\"minDl\":20000,\"minUl\":2000},"
            + "{\"perf\":\"VERY_GOOD\",\"maxLat\":100,\"minDl\":8000,\"minUl\":1000},"
            + "{\"perf\":\"OK\",\"maxLat\":200,\"minDl\":2000,\"minUl\":500},"
            + "{\"perf\":\"POOR\",\"maxLat\":100000,\"minDl\":0,\"minUl\":0}]";
    private static final String B = "["
            + "{\"perf\":\"AWESOME\",\"maxLat\":40,\"minDl\":10000,\"minUl\":4000},"
            + "{\"perf\":\"VERY_GOOD\",\"maxLat\":120,\"minDl\":9000,\"minUl\":800},"
            + "{\"perf\":\"OK\",\"maxLat\":150,\"minDl\":1000,\"minUl\":600},"
            + "{\"perf\":\"POOR\",\"maxLat\":100000,\"minDl\":0,\"minUl\":0}]";

    /**
     * Runs before and after each test because scaleFactor and the database singleton are static
     * and would carry over between tests.
     */
    @Before
    @After
    public void reset() throws Exception {
        PerformanceRequirements.scaleFactor = 1.0f;
        // The singleton is reached by reflection, closed if open and set to null, so getInstance
        // builds a new database.
        Field f = SpeedTestDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        if (f.get(null) != null) ((SpeedTestDatabase) f.get(null)).close();
        f.set(null, null);
    }

    @Test
    public void thresholdsAreStrict() throws Exception {
        PerformanceRequirements r = reqs(A);
        // 49 < 50, 20001 > 20000 and 2001 > 2000 meet every AWESOME bound.
        assertEquals(Rating.AWESOME, AppEntry.rate(r, new SpeedResult(49, 20001, 2001)));
        // equal to a threshold does not qualify
        assertEquals(Rating.VERY_GOOD, AppEntry.rate(r, new SpeedResult(50, 20001, 2001)));
        // A download of exactly 20000 fails AWESOME.
        assertEquals(Rating.VERY_GOOD, AppEntry.rate(r, new SpeedResult(49, 20000, 2001)));
        // Upload 1000 equals the VERY_GOOD minimum, so the result falls to OK despite latency 99
        // and download 8001.
        assertEquals(Rating.OK, AppEntry.rate(r, new SpeedResult(99, 8001, 1000)));
        assertEquals(Rating.POOR, AppEntry.rate(r, new SpeedResult(300, 100, 10)));
        // Low latency alone does not help: with download 0 and upload 0 no tier above POOR is met.
        assertEquals(Rating.POOR, AppEntry.rate(r, new SpeedResult(10, 0, 0)));
    }

    @Test
    public void noResultNoGrade() throws Exception {
        assertNull(AppEntry.rate(reqs(A), null));
        Context ctx = RuntimeEnvironment.getApplication();
        assertNull(PerformanceConfig.getRating(ctx, null));
        for (AppResult app : PerformanceConfig.sortResults(ctx)) {
            assertNull(app.rating);
        }
    }

    @Test
    public void anUnreadableConfigGivesNoResults() {
        Context ctx = Mockito.mock(Context.class);
        Resources res = Mockito.mock(Resources.class);
        Mockito.when(ctx.getResources()).thenReturn(res);
        Mockito.when(res.openRawResource(Mockito.anyInt())).thenReturn(new ByteArrayInputStream("{ not json".getBytes()));
        // Clears the cached app list so the mocked raw resource is read.
        PerformanceConfig.apps = null;
        // The unparsable JSON gives empty results rather than an exception, and the static results
        // list stays empty too.
        assertTrue(PerformanceConfig.getResults(ctx).isEmpty());
        assertTrue(PerformanceConfig.results.isEmpty());
    }

    @Test
    public void mergeTakesStricterValuePerMetric() throws Exception {
        // Per tier and metric the stricter value wins: lower max latency, higher min download and
        // upload. AWESOME: min(50, 40) = 40, max(20000, 10000) = 20000, max(2000, 4000) = 4000.
        PerformanceRequirements m = new PerformanceRequirements(Arrays.asList(reqs(A), reqs(B)));
        PerformanceRequirement awesome = m.getRequirement(Rating.AWESOME);
        assertEquals(40, awesome.maxLatency);
        assertEquals(20000, awesome.minDownload);
        assertEquals(4000, awesome.minUpload);
        PerformanceRequirement veryGood = m.getRequirement(Rating.VERY_GOOD);
        assertEquals(100, veryGood.maxLatency);
        assertEquals(9000, veryGood.minDownload);
        assertEquals(1000, veryGood.minUpload);
        PerformanceRequirement ok = m.getRequirement(Rating.OK);
        assertEquals(150, ok.maxLatency);
        assertEquals(2000, ok.minDownload);
        assertEquals(600, ok.minUpload);
    }

    @Test
    public void awesomeIsScaledOnMerge() throws Exception {
        // Merged AWESOME bounds are multiplied by 0.5: 40 to 20, 20000 to 10000, 4000 to 2000.
        PerformanceRequirements.scaleFactor = 0.5f;
        PerformanceRequirements m = new PerformanceRequirements(Arrays.asList(reqs(A), reqs(B)));
        PerformanceRequirement awesome = m.getRequirement(Rating.AWESOME);
        assertEquals(20, awesome.maxLatency);
        assertEquals(10000, awesome.minDownload);
        assertEquals(2000, awesome.minUpload);
        // only AWESOME is scaled
        assertEquals(9000, m.getRequirement(Rating.VERY_GOOD).minDownload);
    }

    @Test
    public void getRatingForScalesSpeedsUnder1000() throws Exception {
        PerformanceRequirements r = reqs("["
                + "{\"perf\":\"AWESOME\",\"maxLat\":50,\"minDl\":20,\"minUl\":5},"
                + "{\"perf\":\"VERY_GOOD\",\"maxLat\":100,\"minDl\":8,\"minUl\":2},"
                + "{\"perf\":\"OK\",\"maxLat\":200,\"minDl\":2,\"minUl\":1},"
                + "{\"perf\":\"POOR\",\"maxLat\":100000,\"minDl\":0,\"minUl\":0}]");
        // 25000 >= 20: no scaling at or above 1000
        assertEquals(Rating.AWESOME, r.getRatingFor(25000, Metric.DOWNLOAD));
        // 800 < 1000: thresholds become 20000 / 8000 / 2000 / 0
        assertEquals(Rating.POOR, r.getRatingFor(800, Metric.DOWNLOAD));
        // 999 < 1000, so the upload thresholds become 5000 / 2000 / 1000 / 0 and 999 reaches only
        // POOR.
        assertEquals(Rating.POOR, r.getRatingFor(999, Metric.UPLOAD));
        // 1000 is not scaled, so it is compared with the raw 5 and rates AWESOME.
        assertEquals(Rating.AWESOME, r.getRatingFor(1000, Metric.UPLOAD));
        // latency is never scaled; equal qualifies here; non-positive is POOR
        assertEquals(Rating.AWESOME, r.getRatingFor(50, Metric.LATENCY));
        assertEquals(Rating.VERY_GOOD, r.getRatingFor(51, Metric.LATENCY));
        assertEquals(Rating.POOR, r.getRatingFor(0, Metric.LATENCY));
    }

    @Test
    public void gradesTheLatestStoredResult() {
        Context ctx = RuntimeEnvironment.getApplication();
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(ctx);
        assertNull(db.latestResult());
        SpeedResult older = new SpeedResult(300, 100, 10);
        // An old timestamp, so the result inserted next is the latest.
        older.timestamp = 1000;
        db.insert(older);
        db.insert(new SpeedResult(5, 1000000, 1000000));
        assertEquals(5, db.latestResult().latency);

        // the merged requirements of every app in res/raw/app_performance_config
        assertEquals(Rating.AWESOME, PerformanceConfig.getRating(ctx, db.latestResult()));
        // Every app is graded against the same result; 5 ms with 1000000 kbps each way is AWESOME
        // for each.
        for (AppResult app : PerformanceConfig.sortResults(ctx)) {
            assertEquals(app.info.appName, Rating.AWESOME, app.rating);
        }
        // This becomes the latest result, and 5000 ms latency with 10 kbps grades POOR.
        db.insert(new SpeedResult(5000, 10, 10));
        assertEquals(Rating.POOR, PerformanceConfig.getRating(ctx, db.latestResult()));
    }
}
