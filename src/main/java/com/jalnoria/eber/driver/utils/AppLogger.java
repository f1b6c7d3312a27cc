package com.jalnoria.eber.driver.utils;

import android.util.Log;

/**
 * Logging of the app: messages, and exceptions with their stack trace.
 */
public class AppLogger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void handleException(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
