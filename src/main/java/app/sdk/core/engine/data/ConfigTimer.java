package app.sdk.core.engine.data;

/**
 * The config clock role handed to the strategies and tasks; callers only hold it.
 */
public interface ConfigTimer {
}
