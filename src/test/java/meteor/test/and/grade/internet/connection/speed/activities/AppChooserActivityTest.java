package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.results.AppResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/** Choose apps by dragging them into the slots, save on back, reopen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppChooserActivityTest {

    /**
     * This runs before and after each test: it closes the singleton database and clears the
     * static, so every test gets a new instance. It depends on the field being named "instance".
     */
    @Before
    @After
    public void freshDatabase() throws Exception {
        Field f = SpeedTestDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The old instance is closed before the reference is dropped.
        if (f.get(null) != null) ((SpeedTestDatabase) f.get(null)).close();
        f.set(null, null);
    }

    private static AppChooserActivity open() {
        AppChooserActivity a = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        // Idle so that the grid, which is filled by work posted to the main looper, is populated.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static int[] center(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        // Screen coordinates of the centre, e.g. a view at (100, 200) sized 80×60 gives (140,
        // 230).
        return new int[] {xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2};
    }

    private static void touch(AppChooserActivity a, View v, int action, int[] at) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        // Every event goes to the dragged view, including those over the target.
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Long press on view, move over target, release there. */
    private static void drag(AppChooserActivity a, View view, View target) {
        int[] start = center(view);
        touch(a, view, MotionEvent.ACTION_DOWN, start);
        // The press time is moved back instead of waiting in real time, so the first MOVE at the
        // same point starts the drag.
        a.downTime -= 300; // held longer than 250 ms
        touch(a, view, MotionEvent.ACTION_MOVE, start);
        assertTrue("drag started", a.dragging);
        touch(a, view, MotionEvent.ACTION_MOVE, center(target));
        touch(a, view, MotionEvent.ACTION_UP, center(target));
        // One second of idling lets the work posted on drop finish before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View gridCell(AppChooserActivity a, String name) {
        for (int i = 0; i < a.gridLayout.getChildCount(); i++) {
            View cell = a.gridLayout.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.tvName)).getText().toString())) {
                return cell;
            }
        }
        return null;
    }

    @Test
    public void chooseTwoAppsThenReopen() {
        AppChooserActivity a = open();
        int all = a.installedApps.size();
        assertEquals(all, a.gridLayout.getChildCount());
        // With the 360dp-wide configuration above, the grid has 4 columns.
        assertEquals(4, a.gridLayout.getColumnCount());
        String first = a.installedApps.get(0).info.appName;
        // Index 3 needs at least four installed apps and gives an app different from the first.
        String second = a.installedApps.get(3).info.appName;

        // the first app into slot 1, the second into slot 3 (slot 2 stays empty)
        drag(a, gridCell(a, first), a.findViewById(R.id.appEmpty1));
        drag(a, gridCell(a, second), a.findViewById(R.id.appEmpty3));
        assertEquals(first, a.chosenApps[0].info.appName);
        assertNull(a.chosenApps[1]);
        assertEquals(second, a.chosenApps[2].info.appName);
        assertNull(gridCell(a, first));
        assertEquals(all - 2, a.gridLayout.getChildCount());

        a.onSupportNavigateUp();
        assertTrue(a.isFinishing());
        // The result code is 1 when the choice changed, 0 when nothing changed and 2 from "test
        // performance".
        assertEquals(1, shadowOf(a).getResultCode());

        // reopened: the same apps at the same slots, not in the grid
        AppChooserActivity b = open();
        assertEquals(first, b.chosenApps[0].info.appName);
        assertNull(b.chosenApps[1]);
        assertEquals(second, b.chosenApps[2].info.appName);
        assertEquals(first, ((TextView) b.findViewById(R.id.appEmpty1).findViewById(R.id.tvName)).getText().toString());
        assertEquals(second, b.slots[2].app.info.appName);
        assertNull(gridCell(b, first));
        assertEquals(all - 2, b.gridLayout.getChildCount());

        // nothing changed: 0
        b.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(0, shadowOf(b).getResultCode());

        // drag the first out of its slot: it goes back to the end of the grid and stays removed
        AppChooserActivity c = open();
        // The button is a drop point outside every slot. The app returns to the grid, and the
        // second app stays in its slot.
        drag(c, c.findViewById(R.id.appEmpty1), c.findViewById(R.id.btRequestMoreApps));
        assertNull(c.chosenApps[0]);
        assertEquals(all - 1, c.gridLayout.getChildCount());
        assertNotNull(gridCell(c, first));
        c.onSupportNavigateUp();
        assertEquals(1, shadowOf(c).getResultCode());

        AppChooserActivity d = open();
        assertNull(d.chosenApps[0]);
        assertEquals(second, d.chosenApps[2].info.appName);
        assertNotNull(gridCell(d, first));
    }

    @Test
    public void testPerformanceFinishesWith2AndMoreAppsOpensFeedback() {
        AppChooserActivity a = open();
        a.findViewById(R.id.btRequestMoreApps).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageMonsterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("INTENT_ACTION_REQUEST_MORE_APPS"));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.testPerformance).performClick();
        assertTrue(a.isFinishing());
        assertEquals(2, shadowOf(a).getResultCode());
    }

    @Test
    public void refreshAppsRebuildsTheGrid() {
        AppChooserActivity a = open();
        int n = a.gridLayout.getChildCount();
        a.refreshApps();
        // refreshApps clears the grid at once; the grid is refilled only after the main looper
        // idles.
        assertEquals(0, a.gridLayout.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, a.gridLayout.getChildCount());
        for (AppResult app : a.installedApps) {
            assertNotNull(app.info.appName, gridCell(a, app.info.appName));
        }
    }
}
