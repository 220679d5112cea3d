package app.config.refresh.controller;

import android.view.View;
import android.view.ViewGroup;

import app.config.refresh.callbacks.AppsRefreshListener;
import app.config.refresh.callbacks.StatusListener;

/**
 * The app's mascot on a screen. Once attached to the screen's container it is ready and runs the
 * screen's pending action (resume or refresh); show and hide work before attach too.
 */
public class MonsterController {

    /** Work a screen wants done once the monster is ready. */
    public interface PendingAction {
        void execute();
    }

    public AppsRefreshListener refreshListener;
    public PendingAction pendingAction;
    public boolean isReady;
    /** The monster's message bubble, when one is shown. */
    public View messageView;

    public ViewGroup container;
    public StatusListener statusListener;
    public boolean visible = true;

    public MonsterController() {
    }

    public void attach(ViewGroup container) {
        this.container = container;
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
        reload();
    }

    public void hide() {
        visible = false;
        hideMessage();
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
