/*
 * Sends messages to android.util.Log at the debug, info, warn and error levels. Messages go
 * through String.valueOf, so a null message is logged as the text "null". The Throwable forms log
 * an empty message with the stack trace attached.
 */
package logging.util;

import android.util.Log;

/**
 * The app's logger: plain static calls over android.util.Log. Calls without a tag use TAG.
 */
public class Logger {
    private static final String TAG = "E4E";

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(Throwable t) {
        // The empty message lets the stack trace carry all the information.
        Log.d(TAG, "", t);
    }

    public static void info(String message) {
        info(TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void exception(Throwable t) {
        Log.e(TAG, "", t);
    }
}
