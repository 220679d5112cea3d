package app.config.refresh.ui;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

/**
 * A tap on one of the five rating stars: the rating becomes that star's 1-based position, and the
 * stars up to it are filled.
 */
public class RatingStarClickListener implements View.OnClickListener {

    public final MessageMonsterActivity activity;

    /**
     * 1-based: stars 3 fills the first three images, indices 0 to 2.
     */
    public final int stars;

    public RatingStarClickListener(MessageMonsterActivity activity, int stars) {
        this.activity = activity;
        this.stars = stars;
    }

    @Override
    public void onClick(View v) {
        activity.ratingValue = stars;
        for (int i = 0; i < activity.ratingStars.length; i++) {
            // Every star is set, so lowering the rating empties the stars above it.
            activity.ratingStars[i].setImageResource(i < stars ? R.drawable.star_fill : R.drawable.star_empty);
        }
    }
}
