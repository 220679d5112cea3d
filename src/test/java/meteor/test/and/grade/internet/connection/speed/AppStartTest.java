package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as the README's start command starts it; on a first run its first screen is the agreement. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstRunShowsTheAgreement() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The manifest must name this package's Application, so the framework class is written out
        // in full.
        assertTrue(app instanceof Application);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher is resolved from the manifest as a device launcher would, not named in the
        // test.
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name);
        Activity launcher = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();

        // Robolectric records a started activity rather than creating it, so the agreement screen
        // is built here by hand. Each test starts with fresh app data, which makes this a first
        // run.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals("meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity", next.getComponent().getClassName());
        Activity agreement = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        TextView description = agreement.findViewById(R.id.descriptionAgreement);
        assertTrue(description.getText().toString().contains("Privacy Policy"));
    }
}
