/*
 * Static logging wrappers over android.util.Log. w and warn log a throwable at warning level with
 * its toString as the message. logException logs it at error level and also captures it with
 * Sentry. log and error write plain messages at debug and error level.
 */
package logging;

import android.util.Log;

import io.sentry.Sentry;

/**
 * The app's log helper: warnings and errors go to logcat, and logged exceptions are also reported
 * to Sentry.
 */
public final class Logger {
    private Logger() {
    }

    public static void w(Throwable throwable, String tag) {
        Log.w(tag, String.valueOf(throwable), throwable);
    }

    public static void warn(Throwable throwable, String tag) {
        w(throwable, tag);
    }

    public static void logException(Throwable throwable, String tag) {
        Log.e(tag, String.valueOf(throwable), throwable);
        Sentry.captureException(throwable);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
