package app.logging;

import android.util.Log;

/**
 * ExceptionLogger that writes to logcat.
 */
public final class LogcatExceptionLogger implements ExceptionLogger {

    private static final String TAG = "ExceptionLogger";

    @Override
    public void log(Throwable e) {
        // The message is the throwable's toString, followed by its stack trace.
        Log.w(TAG, String.valueOf(e), e);
    }

    @Override
    public void log(LogLevel level, String message) {
        // A null level prints as "null".
        Log.i(TAG, level + ": " + message);
    }
}
