package app.config.refresh.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.config.refresh.holiday.overlay.MonsterOverlay;

/**
 * Builds the holiday overlay once the content has been laid out (so it has its size), then shows
 * it. Runs once.
 */
public class HolidayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final BaseActivity activity;
    public final View content;

    public HolidayLayoutListener(BaseActivity activity, View content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so later layout passes do not build a second overlay.
        content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The content must be a ViewGroup, or this cast throws.
        activity.monsterOverlay = new MonsterOverlay((ViewGroup) content);
        activity.monsterOverlay.show();
    }
}
