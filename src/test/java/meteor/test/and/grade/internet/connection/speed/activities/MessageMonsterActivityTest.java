package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import app.config.refresh.settings.AppSettings;
import meteor.test.and.grade.internet.connection.speed.R;

/** The feedback screen in rating and feedback mode, sending through an e-mail app. */
@RunWith(RobolectricTestRunner.class)
public class MessageMonsterActivityTest {

    @Before
    public void installMailApp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        pm.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, filter);
    }

    /**
     * Null extras open the screen in feedback mode.
     */
    private static MessageMonsterActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageMonsterActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        MessageMonsterActivity a = Robolectric.buildActivity(MessageMonsterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Intent send(MessageMonsterActivity a, String text) {
        a.feedbackText.setText(text);
        a.sendButton.performClick();
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        // Null means the click started nothing: the text was refused or a send had already
        // happened.
        if (sent == null) {
            return null;
        }
        assertEquals(100, sent.requestCode);
        return sent.intent;
    }

    @Test
    public void ratingModeStarsAndSend() {
        Intent extras = new Intent().putExtra("RATING_VALUE", 3);
        MessageMonsterActivity a = open(extras);

        assertEquals(View.VISIBLE, a.starsLayout.getVisibility());
        assertEquals(View.INVISIBLE, a.optionsGroup.getVisibility());
        assertEquals(a.getString(R.string.message_monster_header_vote), a.title.getText().toString());
        assertEquals(a.getString(R.string.message_monster_hint_vote), a.feedbackText.getHint().toString());
        // RATING_VALUE 3 fills stars 0 to 2 and leaves 3 and 4 empty.
        assertEquals(R.drawable.star_fill, shadowOf(a.ratingStars[2].getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_empty, shadowOf(a.ratingStars[3].getDrawable()).getCreatedFromResId());

        a.ratingStars[4].performClick();
        assertEquals(5, a.ratingValue);
        assertEquals(R.drawable.star_fill, shadowOf(a.ratingStars[4].getDrawable()).getCreatedFromResId());
        // Clicking the first star lowers the rating to 1 and empties the stars after it.
        a.ratingStars[0].performClick();
        assertEquals(1, a.ratingValue);
        assertEquals(R.drawable.star_empty, shadowOf(a.ratingStars[1].getDrawable()).getCreatedFromResId());

        Intent mail = send(a, "Nice");
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Meteor - rating", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is "Rating value: N", a newline, then the typed text.
        assertEquals("Rating value: 1\nNice", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("pref_monster_dialog_rated", false));

        // sent once until the screen resumes
        assertNull(send(a, "Again"));

        // back from the e-mail app: thanks
        shadowOf(a).receiveResult(mail, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(containsText(a.getWindow().getDecorView(), a.getString(R.string.thanks_for_feedback)));
    }

    @Test
    public void feedbackModeSubjectFollowsOption() {
        MessageMonsterActivity a = open(null);
        assertEquals(View.GONE, a.starsLayout.getVisibility());
        assertEquals(View.VISIBLE, a.optionsGroup.getVisibility());
        assertEquals(a.getString(R.string.message_monster_header), a.title.getText().toString());

        assertEquals("Meteor - feedback", send(a, "x").getStringExtra(Intent.EXTRA_SUBJECT));
        int[] options = {R.id.rbBug, R.id.rbIdea, R.id.rbImprove};
        String[] subjects = {"Meteor - bug", "Meteor - idea for feature", "Meteor - improvement"};
        for (int i = 0; i < options.length; i++) {
            // Resuming re-arms sending, which otherwise happens only once.
            a.onPostResume();
            ((RadioButton) a.findViewById(options[i])).setChecked(true);
            Intent mail = send(a, "text " + i);
            assertEquals(subjects[i], mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("text " + i, mail.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void requestMoreAppsChecksIdea() {
        MessageMonsterActivity a = open(new Intent().putExtra("INTENT_ACTION_REQUEST_MORE_APPS", true));
        // The request-more-apps extra preselects the idea option.
        assertEquals(R.id.rbIdea, a.optionsGroup.getCheckedRadioButtonId());
        assertEquals("Meteor - idea for feature", send(a, "more apps").getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void emptyTextIsRefused() {
        MessageMonsterActivity a = open(null);
        assertNull(send(a, ""));
        assertEquals(a.getString(R.string.please_write_something), a.feedbackText.getError().toString());
        // A refused send leaves the progress bar hidden.
        assertEquals(View.GONE, a.progressBar.getVisibility());
    }

    /**
     * A depth-first search of the view tree for an exact text match.
     */
    private static boolean containsText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (containsText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
