package app.config.refresh.controller;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.config.refresh.callbacks.AppsRefreshListener;
import app.config.refresh.callbacks.StatusListener;
import app.config.refresh.settings.AppSettings;
import app.config.refresh.util.ActivityNavigator;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The app's mascot on a screen. Attaching adds its image to the top end corner of the screen's
 * container, visible while the monster setting is on; then it is ready and runs the screen's
 * pending action (resume or refresh). Show and hide work before attach too.
 */
public class MonsterController {

    /** Work a screen wants done once the monster is ready. */
    public interface PendingAction {
        void execute();
    }

    /**
     * Nothing in this class reads it; it is public state for the attached screen.
     */
    public AppsRefreshListener refreshListener;
    /**
     * Run once at the end of attach if set by then; nothing in this class runs it later.
     */
    public PendingAction pendingAction;
    /**
     * False until attach has added the image; set before the pending action runs, so the action
     * already sees it true.
     */
    public boolean isReady;
    /** The monster's message bubble, when one is shown. */
    public View messageView;
    /** The monster's image, once attached. */
    public ImageView monsterView;

    public ViewGroup container;
    public StatusListener statusListener;
    /**
     * Defaults to true, but attach overwrites it with the stored monster setting, so a show or
     * hide before attach is lost.
     */
    public boolean visible = true;

    public MonsterController() {
    }

    public void attach(ViewGroup container) {
        this.container = container;
        monsterView = new ImageView(container.getContext());
        monsterView.setId(R.id.monster);
        monsterView.setImageResource(R.drawable.monster);
        // Gravity in these params only takes effect when the container is a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        // An 8 dp margin; at density 2 this is 16 px on each side.
        int margin = ActivityNavigator.dpToPx(container.getContext(), 8);
        params.setMargins(margin, margin, margin, margin);
        container.addView(monsterView, params);
        // Reads the preferences, so the application instance must exist by attach.
        visible = AppSettings.getInstance().isMonsterEnabled();
        updateMonster();
        isReady = true;
        if (pendingAction != null) {
            pendingAction.execute();
        }
    }

    /** Shows the message bubble again if the monster is visible. */
    public void reload() {
        if (messageView != null && visible) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        visible = true;
        updateMonster();
        // Runs after visible is set, since reload only shows the bubble while visible is true.
        reload();
    }

    public void hide() {
        visible = false;
        updateMonster();
        // The bubble goes too, so it never shows without the monster.
        hideMessage();
    }

    /**
     * Does nothing before attach; attach calls it once the image exists.
     */
    private void updateMonster() {
        if (monsterView != null) {
            monsterView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void hideMessage() {
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }
}
