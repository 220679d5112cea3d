package app.config.refresh.ui;

import androidx.appcompat.app.AppCompatActivity;

import app.config.refresh.holiday.overlay.MonsterOverlay;

/**
 * Base of every screen; holds the holiday overlay once one has been built over the content.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until HolidayLayoutListener has run after the first layout.
     */
    public MonsterOverlay monsterOverlay;
}
