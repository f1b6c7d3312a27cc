package com.jalnoria.eber.driver.utils;

import android.util.Log;

/**
 * Logging for the whole app: plain messages and caught exceptions, each under the caller's tag.
 */
public class AppLogger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void handleException(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable == null ? null : throwable.getMessage()), throwable);
    }
}
