/*
 * Runs the settings hub. Three cards open sub-screens with a slide-in animation. A version line
 * shows the app version plus a letter for the SDK configuration state, and another line shows
 * device ID time. The monster switch, and the label next to it, persist the monster setting and
 * show or hide it through a lazily created MonsterController. A holiday-mode switch persists its
 * preference; during a late-December to early-January window it shows a holiday overlay, and when
 * turned off it tears down any overlay sprites. The holiday switch and its label are set to GONE
 * in onCreate.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import sdk.common.lib.device.info.DeviceInfo;
import common.log.ErrorLogger;
import app.config.model.SdkConfig;

import app.config.refresh.SdkManager;
import app.config.refresh.util.ActivityNavigator;
import app.config.refresh.util.AnalyticsTracker;
import app.config.refresh.ui.BaseActivity;
import app.config.refresh.ui.HolidayLayoutListener;
import app.config.refresh.holiday.overlay.MonsterOverlay;
import app.config.refresh.holiday.overlay.MonsterSprite;
import app.config.refresh.settings.AppSettings;
import app.config.refresh.controller.MonsterController;

import java.util.Calendar;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;

public class SettingsActivity extends BaseActivity {

    public Switch monsterSwitch;

    public Switch holidaysSwitch;

    /**
     * Stays null until setMonsterVisible first runs, which creates it.
     */
    public MonsterController monsterController;

    /**
     * Order differs by direction. Enabling saves the setting before show(); disabling calls hide()
     * before saving. The "off" event carries an extra label naming the switch as the source.
     */
    public static void setMonsterVisible(final SettingsActivity activity, final boolean checked) {

        if (activity.monsterController == null) {
            activity.monsterController = new MonsterController();
        }

        if (checked) {
            AnalyticsTracker.INSTANCE.trackEvent("monster_visibility", "turned_monster_on");
            AppSettings.getInstance().setMonsterEnabled(true);
            activity.monsterController.show();
        } else {
            AnalyticsTracker.INSTANCE.trackEvent("monster_visibility", "turned_monster_off", "using_the_switch");
            activity.monsterController.hide();
            AppSettings.getInstance().setMonsterEnabled(false);
        }

    }

    public static void setHolidayMode(final SettingsActivity activity, final boolean checked) {
        if (checked) {
            AnalyticsTracker.INSTANCE.trackEvent("holiday_mode", "holidays_on");
        } else {
            AnalyticsTracker.INSTANCE.trackEvent("holiday_mode", "holidays_off");
        }

        // apply() updates the in-memory preferences at once, so the read just after it sees the
        // value written here; the default true only applies if the key is missing.
        AppSettings.getInstance().getPreferences().edit().putBoolean("pref_holidays_mode", checked).apply();
        if (AppSettings.getInstance().getPreferences().getBoolean("pref_holidays_mode", true)) {

            Calendar calendar = Calendar.getInstance();
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            // The window is December 18 through January 7 inclusive. For example, January 7 gives
            // true and January 8 gives false; outside the window, turning the mode on writes the
            // preference and shows nothing.
            boolean isNewYear = (currentMonth == Calendar.DECEMBER && currentDay >= 18) || (currentMonth == Calendar.JANUARY && currentDay <= 7);
            if (isNewYear) {
                View activityView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

                if (activityView != null) {
                    MonsterOverlay monsterOverlay = activity.monsterOverlay;
                    // With no overlay yet, creation is handed to a HolidayLayoutListener
                    // registered on the content view's tree observer, which layout passes will
                    // call. An existing overlay is shown again instead.
                    if (monsterOverlay == null) {
                        activityView.getViewTreeObserver().addOnGlobalLayoutListener(new HolidayLayoutListener(activity, activityView));
                    } else {
                        monsterOverlay.show();
                    }
                }
            }
        } else {
            // Turning off does not depend on the date: any existing overlay is emptied.
            MonsterOverlay monsterOverlay = activity.monsterOverlay;
            if (monsterOverlay != null) {
                for (MonsterSprite sprite : monsterOverlay.sprites) {
                    for (ValueAnimator animator : sprite.animators) {
                        // A repeat count of 0 followed by end() stops each looping animation at
                        // its end value before the sprite view is removed from the container.
                        animator.setRepeatCount(0);
                        animator.end();
                    }
                    monsterOverlay.container.removeView(sprite.view);
                }
                // Clearing the list after the loop avoids changing it while iterating; the overlay
                // object itself stays on the activity.
                monsterOverlay.sprites.clear();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final Toolbar toolbar = findViewById(R.id.toolbarSettingsActivity);
        toolbar.setTitle(R.string.your_settings);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            ErrorLogger.log("SettingsActivity", e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        final CardView cardSettingsGeneral = findViewById(R.id.cardSettingsGeneral);
        cardSettingsGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(SettingsActivity.this, SettingsGeneralActivity.class);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(SettingsActivity.this, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                startActivity(intent, options.toBundle());
            }
        });

        final CardView cardSettingsDataCollection = findViewById(R.id.cardSettingsDataCollection);
        cardSettingsDataCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(SettingsActivity.this, SettingsDataCollectionActivity.class);
                // Only the data-collection card adds an origin extra, with the value "SETTINGS".
                intent.putExtra("EXTRAS_ORIGIN", "SETTINGS");
                ActivityOptions options = ActivityOptions.makeCustomAnimation(SettingsActivity.this, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                startActivity(intent, options.toBundle());
            }
        });

        final CardView cardSettingsMeteoricExperience = findViewById(R.id.cardSettingsMeteoricExperience);
        cardSettingsMeteoricExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(SettingsActivity.this, SettingsMeteoricExperienceActivity.class);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(SettingsActivity.this, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                startActivity(intent, options.toBundle());
            }
        });

        // The version gets a suffix letter from the front SDK config: E when no config, C when
        // both flags are on, A when only currentSdkEnabled is on, B when only newSdkEnabled is on,
        // D when neither is. Example: only currentSdkEnabled gives "<version> A".
        String versionText = ActivityNavigator.getAppVersion(this) + " ";

        SdkConfig frontConfig = SdkManager.getInstance().frontConfig;
        if (frontConfig == null) {
            versionText += "E";
        } else if (frontConfig.newSdkEnabled && frontConfig.currentSdkEnabled) {
            versionText += "C";
        } else if (frontConfig.currentSdkEnabled) {
            versionText += "A";
        } else if (frontConfig.newSdkEnabled) {
            versionText += "B";
        } else {
            versionText += "D";
        }

        final TextView tvMeteorVersion = findViewById(R.id.tvMeteorVersion);
        tvMeteorVersion.setText(versionText);

        final TextView tvDeviceIdTime = findViewById(R.id.tvDeviceIdTime);
        tvDeviceIdTime.setText(DeviceInfo.getDeviceIdTime(getApplicationContext()));

        monsterSwitch = findViewById(R.id.switchMonster);
        // The initial state is set before the listener is attached, so opening the screen does not
        // call setMonsterVisible.
        monsterSwitch.setChecked(AppSettings.getInstance().isMonsterEnabled());

        monsterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setMonsterVisible(SettingsActivity.this, isChecked);
            }
        });

        final TextView tvMonsterVisibility = findViewById(R.id.tvMonsterVisibility);

        tvMonsterVisibility.setClickable(true);
        tvMonsterVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the switch, then applies its checked field directly.
                monsterSwitch.toggle();
                setMonsterVisible(SettingsActivity.this, monsterSwitch.checked);
            }
        });

        holidaysSwitch = findViewById(R.id.switchHolidaysMode);
        // The holiday switch is hidden, but its state is still loaded from pref_holidays_mode,
        // defaulting to true.
        holidaysSwitch.setVisibility(View.GONE);
        holidaysSwitch.setChecked(AppSettings.getInstance().getPreferences().getBoolean("pref_holidays_mode", true));

        holidaysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
               setHolidayMode(SettingsActivity.this, isChecked);
           }
        });

        final TextView tvHolidayMode = findViewById(R.id.tvHolidayMode);
        // The holiday label is hidden too, so neither holiday control is visible on this screen.
        tvHolidayMode.setVisibility(View.GONE);
        tvHolidayMode.setClickable(true);
        tvHolidayMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                holidaysSwitch.toggle();
                setHolidayMode(SettingsActivity.this, holidaysSwitch.checked);
            }
        });

    }
}
