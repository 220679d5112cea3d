package app.config.refresh.holiday.overlay;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.List;

/**
 * One decoration of the holiday overlay: its view and the animators that move it.
 */
public class MonsterSprite {

    public final View view;
    /**
     * Every animator that moves the view, kept so they can be reached to stop it.
     */
    public final List<ValueAnimator> animators;

    public MonsterSprite(View view, List<ValueAnimator> animators) {
        this.view = view;
        this.animators = animators;
    }
}
