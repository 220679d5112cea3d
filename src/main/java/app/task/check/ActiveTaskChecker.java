package app.task.check;

/**
 * Held by the Application as its settings store; nothing reads from it.
 */
public class ActiveTaskChecker {

    /**
     * The constructor takes nothing and holds no state, so instances are interchangeable.
     */
    public ActiveTaskChecker() {
    }
}
