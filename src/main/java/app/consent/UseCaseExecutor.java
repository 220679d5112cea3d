package app.consent;

import java.util.concurrent.Executor;

/**
 * Runs use cases on its executor, off the main thread (the consent work does network I/O).
 */
public class UseCaseExecutor implements TaskExecutor {
    /**
     * Must not run on the main thread, since ConsentTask blocks for up to 30 seconds.
     */
    public final Executor executor;

    public UseCaseExecutor(Executor executor) {
        this.executor = executor;
    }
}
