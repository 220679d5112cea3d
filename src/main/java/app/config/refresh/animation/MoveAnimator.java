package app.config.refresh.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import app.config.refresh.callbacks.AnimationCallback;
import app.config.refresh.util.ActivityNavigator;

/**
 * Moves a view so that its top-left corner reaches a point given in screen coordinates.
 */
public class MoveAnimator {

    public final Context context;

    public MoveAnimator(Context context) {
        this.context = context;
    }

    public void moveTo(View view, int x, int y, long startDelay, long duration,
                       final AnimationCallback callback, TimeInterpolator interpolator) {
        // Read once, before the start delay, so a parent that moves during the delay shifts the
        // end point. Example: target x 500 with the parent at 120 animates X to 380.
        int[] parent = ActivityNavigator.locationOnScreen((View) view.getParent());
        // One animator moves X and Y together, so both end at once and the callback fires once.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.X, x - parent[0]),
                PropertyValuesHolder.ofFloat(View.Y, y - parent[1]));
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback may be null. onAnimationEnd also fires after a cancel, so the
                // callback runs then too.
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        animator.start();
    }
}
