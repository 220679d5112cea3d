package app.config.refresh.activity;

import android.view.MotionEvent;
import android.view.View;

import app.config.refresh.util.ActivityNavigator;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

/**
 * Moves the floating copy of a dragged app: the events it gets carry the copy's new top-left
 * corner in screen coordinates.
 */
public class DragSlotTouchListener implements View.OnTouchListener {

    public final AppChooserActivity activity;

    public DragSlotTouchListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int[] parent = ActivityNavigator.locationOnScreen((View) v.getParent());
        // Subtracting the parent's screen position gives coordinates relative to the parent, which
        // setX and setY expect. Example: event x 300 with the parent at 100 gives 200.
        v.setX(e.getX() - parent[0]);
        v.setY(e.getY() - parent[1]);
        return true;
    }
}
