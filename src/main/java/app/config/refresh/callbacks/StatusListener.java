package app.config.refresh.callbacks;

/** Listener that MonsterController holds for the screen it is attached to. */
public interface StatusListener {
}
