package app.sdk.core.engine.data;

import java.util.HashSet;
import java.util.Set;

/**
 * Tasks being stopped or cancelled are blocked until they are released.
 */
public final class BlockedTasks implements TaskBlocker {
    /**
     * Guarded by this object's lock; every access is synchronized.
     */
    private final Set<Long> blocked = new HashSet<>();

    public synchronized void block(long taskId) {
        // No count is kept, so blocking a task twice needs only one release.
        blocked.add(taskId);
    }

    public synchronized void release(long taskId) {
        blocked.remove(taskId);
    }

    @Override
    public synchronized boolean isBlocked(long taskId) {
        return blocked.contains(taskId);
    }
}
