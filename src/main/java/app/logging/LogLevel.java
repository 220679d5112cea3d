package app.logging;

/**
 * Level of a logged message; the config's logging section names the level the SDK reports at.
 */
public enum LogLevel {
    OFF,
    IMPORTANT;

    /** The constant with this exact name, or null when there is none. */
    public static LogLevel create(String name) {
        for (LogLevel level : values()) {
            // Case-sensitive, so "important" or a null name gives null.
            if (level.name().equals(name)) {
                return level;
            }
        }
        return null;
    }
}
