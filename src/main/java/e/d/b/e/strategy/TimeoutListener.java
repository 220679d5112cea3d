/*
 * Callback that receives an execution duration when a timeout occurs.
 */
package e.d.b.e.strategy;

public interface TimeoutListener {
    void onTimeout(long executionDuration);
}
