package app.logging;

/**
 * Reports caught exceptions and messages. Implementations never throw.
 */
public interface ExceptionLogger {

    /**
     * Takes any Throwable, errors included, not only exceptions.
     */
    void log(Throwable e);

    void log(LogLevel level, String message);
}
