/*
 * Single-method hook that implementers use to end a flow.
 */
package app.actions;

public interface Finishable {
    void finish();
}
