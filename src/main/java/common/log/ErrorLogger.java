package common.log;

import android.util.Log;

/**
 * Logs a caught error under the caller's tag.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(String tag, Throwable t) {
        // valueOf gives the text "null" when the throwable carries no message.
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
