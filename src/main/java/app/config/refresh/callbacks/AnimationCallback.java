package app.config.refresh.callbacks;

/** Called when a MoveAnimator animation ends. */
public interface AnimationCallback {
    /**
     * Takes no arguments, so the implementer must already know which animation ended.
     */
    void onAnimationEnd();
}
