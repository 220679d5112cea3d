package meteor.test.and.grade.internet.connection.speed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command (not part of `mvn test`): boots the Application from the manifest, starts the
 * LAUNCHER activity, follows the activities it starts, prints the visible screen and writes a PNG.
 * `-Dlaunch.click=id1,id2` clicks views by id name and shows the screen after each click, once the services it
 * started have run and its texts have settled. The stand-in servers run meanwhile, the app's config taken from
 * them as a fetched one (StandIns), so btStartTest runs a speed test against the local stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /**
     * Numbers the screenshots launch-1.png, launch-2.png and so on. Each run overwrites the
     * previous run's files.
     */
    private int shot;

    @Test
    public void launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        try (StandIns standIns = new StandIns().install()) {
            System.out.println("== stand-ins: config " + standIns.config.baseUrl() + ", speed test " + standIns.speed.baseUrl());
            launch(app);
            System.out.println("== config requests " + standIns.config.requests() + ", results uploaded " + standIns.upload.received().size());
        }
    }

    private void launch(android.app.Application app) throws Exception {
        System.out.println("== application " + app.getClass().getName());
        // Services are wired before the launcher starts, so the ones it starts or binds can be
        // run.
        System.out.println("== services wired: " + RealServices.wireAllDeclared(app).keySet());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        System.out.println("== launcher activity " + info.activityInfo.name);
        main.setClassName(app, info.activityInfo.name);
        Activity current = follow(Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get());
        show(current);
        // An unset property splits into [""], and "a,,b" gives an empty middle entry. The check
        // below skips both.
        for (String id : System.getProperty("launch.click", "").split(",")) {
            if (id.isEmpty()) continue;
            View v = current.findViewById(current.getResources().getIdentifier(id, "id", app.getPackageName()));
            System.out.println("== click @id/" + id + (v == null ? " (not on this screen)" : ""));
            if (v == null) continue;
            v.performClick();
            // Settling first lets services and posted work finish, so follow() sees activities
            // they start.
            settle(current, app);
            current = follow(current);
            show(current);
        }
    }

    /** Starts, in turn, each activity that the current one asked for; returns the last one. */
    private Activity follow(Activity current) throws Exception {
        idle();
        Intent next;
        // Only the newest activity's started intents are examined on each pass. Earlier activities
        // are not checked again.
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            System.out.println("== started " + next.getComponent().getClassName());
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle();
        }
        return current;
    }

    /** Idles and runs the services the app started or bound until the texts on screen stay the same for 3 s (60 s at most). */
    private static void settle(Activity activity, android.app.Application app) throws Exception {
        String before = null;
        // Each pass idles for about 1 s, so three unchanged passes in a row mean about 3 s of
        // quiet, and 60 passes cap the wait. Since before starts as null, the first pass never
        // counts as quiet.
        for (int quiet = 0, second = 0; quiet < 3 && second < 60; second++) {
            idle();
            RealServices.drainStartedServices(app);
            String now = texts(activity.getWindow().getDecorView());
            quiet = now.equals(before) ? quiet + 1 : 0;
            before = now;
        }
    }

    private static String texts(View v) {
        // Texts are joined depth-first with "|" after each one, e.g. "Start|Ping|".
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    private static void idle() {
        // 20 rounds of idling with a 50 ms sleep take about 1 s, which gives work on other threads
        // time to post back to the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
    }

    private void show(Activity activity) throws Exception {
        System.out.println("== screen " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        print(decor, "");
        // The decor must already be laid out, because a zero width or height makes createBitmap
        // throw. The @Config size of 360x640 dp at xhdpi gives 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/launch-" + (++shot) + ".png");
        // Creates target/screenshots on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== png " + file);
    }

    private static void print(View v, String indent) {
        // Views that are not visible are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" @id/").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // framework or generated id without a name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.isClickable()) line.append(" [clickable]");
        line.append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
