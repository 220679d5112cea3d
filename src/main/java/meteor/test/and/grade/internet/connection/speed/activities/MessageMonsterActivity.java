/*
 * Runs a feedback screen that sends the user's text through an email app chosen by the system.
 * When the launching intent carries a RATING_VALUE extra, the screen is in rating mode: it shows
 * five stars filled up to that value and hides the category radio group. Otherwise the user picks
 * a category. sendFeedback checks the text, uses the shared sending flag to block a second send,
 * builds a subject and body, and starts the email app with request code 100. onActivityResult
 * shows a thanks message for that code, and onPostResume clears sending and hides the spinner when
 * the screen comes back.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import common.log.ErrorLogger;

import app.config.refresh.util.AnalyticsTracker;
import app.config.refresh.ui.BaseActivity;
import app.config.refresh.ui.RatingStarClickListener;
import app.config.refresh.settings.AppSettings;

import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;

public class MessageMonsterActivity extends BaseActivity {

    public EditText feedbackText;

    public Toolbar toolbar;

    public ProgressBar progressBar;

    /**
     * Send-in-progress guard. sendFeedback sets it with getAndSet, and it is cleared in
     * onPostResume or when no email app can take the intent.
     */
    public AtomicBoolean sending = new AtomicBoolean(false);

    /**
     * Created and filled only in rating mode; stays null when the screen opens without
     * RATING_VALUE.
     */
    public ImageButton[] ratingStars;

    public RadioGroup optionsGroup;

    public TextView title;

    public LinearLayout starsLayout;

    public ImageButton sendButton;

    /**
     * True only when the intent had RATING_VALUE. In sendFeedback it selects the rating subject
     * and the "Rating value" body prefix instead of the radio-group subject.
     */
    public boolean rated = false;

    /**
     * Number of stars to fill, read from the RATING_VALUE extra with a default of 0.
     */
    public int ratingValue = 0;

    /**
     * Scrolls vertically to the ScrollView's own bottom-edge coordinate. All three text-watcher
     * callbacks call it, so it runs several times per edit.
     */
    public static void scrollToBottom(final MessageMonsterActivity activity, final ScrollView scrollView) {
        scrollView.scrollTo(0, scrollView.getBottom());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The 100 matches the request code used in sendFeedback. resultCode is not checked, so the
        // thanks message appears however the email app returned.
        if (requestCode == 100) {
            RelativeLayout parentLayout = findViewById(R.id.activity_message_monster);
            String messageToShow = getString(R.string.thanks_for_feedback);

            // The Snackbar needs a parent view; if the root layout id is not found, a Toast shows
            // the same text.
            if (parentLayout != null) {
                Snackbar.make(parentLayout, messageToShow, Snackbar.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, messageToShow, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_monster);

        toolbar = findViewById(R.id.toolbarMessageMonsterActivity);
        toolbar.setTitle(R.string.message_monster);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            ErrorLogger.log("MessageMonsterActivity", e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        title = findViewById(R.id.titleMessageMonster);

        feedbackText = findViewById(R.id.etFeedback);
        sendButton = findViewById(R.id.btSendFeedback);
        progressBar = findViewById(R.id.pbActivityIndicator);
        optionsGroup = findViewById(R.id.rgFeedbackOptions);
        starsLayout = findViewById(R.id.layoutStars);
        final ScrollView scrollView = findViewById(R.id.scrollViewMessageMonster);

        feedbackText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                scrollToBottom(MessageMonsterActivity.this, scrollView);
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                scrollToBottom(MessageMonsterActivity.this, scrollView);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                scrollToBottom(MessageMonsterActivity.this, scrollView);
            }
        });

        feedbackText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendFeedback(MessageMonsterActivity.this);
                    return true;
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback(MessageMonsterActivity.this);
            }
        });

        // Gaining focus performs a click, so moving focus onto the button sends just as a tap
        // would.
        sendButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }
            }
        });

        Intent intent = getIntent();

        // Rating mode: stars are shown, the header and hint switch to their vote variants, and the
        // category options are hidden.
        if (intent.hasExtra("RATING_VALUE")) {
            rated = true;
            starsLayout.setVisibility(View.VISIBLE);
            title.setText(getResources().getString(R.string.message_monster_header_vote));

            ratingValue = intent.getIntExtra("RATING_VALUE", 0);

            // INVISIBLE rather than GONE, so the radio group still takes up its layout space.
            optionsGroup.setVisibility(View.INVISIBLE);
            feedbackText.setHint(getResources().getString(R.string.message_monster_hint_vote));

            ratingStars = new ImageButton[5];

            ratingStars[0] = findViewById(R.id.ratingStar1);
            ratingStars[1] = findViewById(R.id.ratingStar2);
            ratingStars[2] = findViewById(R.id.ratingStar3);
            ratingStars[3] = findViewById(R.id.ratingStar4);
            ratingStars[4] = findViewById(R.id.ratingStar5);

            // With ratingValue 3, indices 0–2 get star_fill and 3–4 get star_empty; a value of 0
            // or below leaves all five empty.
            for (int i = 0; i < ratingStars.length; i++) {
                if (i < ratingValue) {
                    ratingStars[i].setImageResource(R.drawable.star_fill);
                } else {
                    ratingStars[i].setImageResource(R.drawable.star_empty);
                }
                // Star positions are passed 1-based
                ratingStars[i].setOnClickListener(new RatingStarClickListener(this, i + 1));
            }
        } else {
            starsLayout.setVisibility(View.GONE);
            title.setText(getResources().getString(R.string.message_monster_header));

            // Outside rating mode, this extra preselects the idea option, so the subject becomes
            // the feature-idea one unless the user changes it.
            if (intent.hasExtra("INTENT_ACTION_REQUEST_MORE_APPS")) {
                RadioButton ideaRadioButton = findViewById(R.id.rbIdea);
                ideaRadioButton.setChecked(true);
            }
        }
    }

    @Override
    public void onPostResume() {
        // Called when the screen resumes, including after the email app returns, which re-enables
        // sending.
        super.onPostResume();
        sending.set(false);
        progressBar.setVisibility(View.GONE);
    }

    public static void sendFeedback(final MessageMonsterActivity activity) {
        String feedbackTitle = "Meteor - feedback";
        String feedbackBody = activity.feedbackText.getText().toString();

        // Empty text shows an error on the field and returns before the sending flag or spinner
        // are touched, so the user can type and retry.
        if (feedbackBody == null || feedbackBody.isEmpty()) {
            activity.feedbackText.requestFocus();
            activity.feedbackText.setError(activity.getResources().getString(R.string.please_write_something));
            return;
        }

        // getAndSet returns the old value. Only the first call while the flag is false goes on,
        // and any later taps do nothing until it is cleared.
        if (!activity.sending.getAndSet(true)) {
            activity.progressBar.setVisibility(View.VISIBLE);

            if (activity.rated) {
                feedbackTitle = "Meteor - rating";

                // Logs the rating as the event value.
                AnalyticsTracker.INSTANCE.trackEvent("message_monster_activity", "monster_dialog_rate", "user_has_rated", activity.ratingValue);

                // Stores that the user has rated, under pref_monster_dialog_rated.
                AppSettings.getInstance().getPreferences().edit().putBoolean("pref_monster_dialog_rated", true).apply();
                // With ratingValue 4 and text "ok", the body becomes "Rating value: 4\nok".
                feedbackBody = "Rating value: " + activity.ratingValue + "\n" + feedbackBody;
            } else {
                // With nothing checked the id is -1, no case matches, and the subject stays
                // "Meteor - feedback".
                final int checkedRadioButtonId = activity.optionsGroup.getCheckedRadioButtonId();
                switch (checkedRadioButtonId) {
                    case R.id.rbBug:
                        feedbackTitle = "Meteor - bug";
                        break;
                    case R.id.rbIdea:
                        feedbackTitle = "Meteor - idea for feature";
                        break;
                    case R.id.rbImprove:
                        feedbackTitle = "Meteor - improvement";
                        break;
                }
            }

            if (feedbackBody == null || feedbackBody.isEmpty()) {
                return;
            }

            final Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI limits the matching apps to email clients; the
            // recipient comes from EXTRA_EMAIL.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, feedbackTitle);
            emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackBody);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});

            // Without a matching app, sending is reset and the spinner hidden, so the next tap can
            // try again.
            if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
                // Request code 100 is what onActivityResult checks before showing the thanks
                // message.
                activity.startActivityForResult(emailIntent, 100);
            } else {
                Toast.makeText(activity, activity.getString(R.string.no_email_app_installed), Toast.LENGTH_LONG).show();
                activity.sending.set(false);
                activity.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
