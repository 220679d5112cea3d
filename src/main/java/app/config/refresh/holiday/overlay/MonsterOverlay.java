package app.config.refresh.holiday.overlay;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Holiday decoration: sprites that fall over the screen's content, each moved by a repeating
 * animator.
 */
public class MonsterOverlay {

    private static final int SPRITE_COUNT = 8;
    private static final int SPRITE_SIZE_DP = 14;
    private static final long FALL_DURATION_MS = 4000L;

    public final ViewGroup container;
    public final List<MonsterSprite> sprites = new ArrayList<>();

    public MonsterOverlay(ViewGroup container) {
        this.container = container;
    }

    /**
     * Adds the sprites over the content and starts them; does nothing while they are shown.
     */
    public void show() {
        // Without this guard, a second call would add another eight sprites over the first.
        if (!sprites.isEmpty()) {
            return;
        }
        float density = container.getResources().getDisplayMetrics().density;
        int size = Math.round(SPRITE_SIZE_DP * density);
        // Read once, so it needs the laid-out size; HolidayLayoutListener calls show only after a
        // layout pass.
        int width = container.getWidth();
        int height = container.getHeight();
        for (int i = 0; i < SPRITE_COUNT; i++) {
            final ImageView view = new ImageView(container.getContext());
            view.setImageResource(R.drawable.holiday_sprite);
            view.setLayoutParams(new FrameLayout.LayoutParams(size, size));
            // Centres of 8 equal columns: width 1080 and size 42 give x = 1038 * 0.5 / 8 ≈ 64.9
            // for the first sprite.
            view.setX((width - size) * (i + 0.5f) / SPRITE_COUNT);
            // Starts just above the top edge, out of sight.
            view.setY(-size);
            container.addView(view);

            ValueAnimator fall = ValueAnimator.ofFloat(-size, height);
            fall.setDuration(FALL_DURATION_MS);
            // Staggered start: sprite i waits i * 500 ms, so one enters every half second.
            fall.setStartDelay(i * FALL_DURATION_MS / SPRITE_COUNT);
            // Repeats until cancelled; each sprite keeps its animator so it can be reached later.
            fall.setRepeatCount(ValueAnimator.INFINITE);
            fall.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setY((Float) animation.getAnimatedValue());
                }
            });
            // Copied into an ArrayList, so the sprite's animator list is mutable, unlike the
            // singleton list.
            sprites.add(new MonsterSprite(view, new ArrayList<>(Collections.singletonList(fall))));
            fall.start();
        }
    }
}
