package app.config.refresh.activity;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

/** Saves the choice and finishes with result code 2, so that the caller runs a test. */
public class TestPerformanceClickListener implements View.OnClickListener {

    public final AppChooserActivity activity;

    public TestPerformanceClickListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Passing true selects the finish that saves the choice and returns code 2.
        AppChooserActivity.finishFrom(activity, true);
    }
}
