package app.config.refresh.callbacks;

/** A screen that lists apps and rebuilds that list when asked. */
public interface AppsRefreshListener {
    /**
     * Rebuilds the whole list, since the caller passes nothing about what changed.
     */
    void refreshApps();
}
