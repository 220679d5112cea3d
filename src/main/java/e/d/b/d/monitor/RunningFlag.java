/*
 * Holds an AtomicBoolean running flag that starts false; reset sets it back to false.
 */
package e.d.b.d.monitor;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RunningFlag {
    public AtomicBoolean running = new AtomicBoolean(false);

    public final void reset() {
        this.running.set(false);
    }
}
