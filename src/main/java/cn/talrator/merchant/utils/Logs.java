/*
 * Wraps android.util.Log so that each call logs only when Version.DEBUG is true and otherwise does
 * nothing. Messages go through String.valueOf, so null is logged as the text "null".
 */
package cn.talrator.merchant.utils;

import android.util.Log;

/**
 * Log facade, switched by Version.DEBUG. Messages may be null; a Throwable is logged with its
 * stack trace.
 */
public class Logs {

    public static void v(String tag, String msg) {
        if (Version.DEBUG) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (Version.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (Version.DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (Version.DEBUG) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        if (Version.DEBUG) {
            // The Object overload lets callers pass an exception alone, as Preferences does;
            // anything else is logged by its string form.
            Log.e(tag, msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
        }
    }

    /**
     * Here the throwable goes to Log.e itself, which appends its stack trace after the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (Version.DEBUG) Log.e(tag, String.valueOf(msg), tr);
    }
}
