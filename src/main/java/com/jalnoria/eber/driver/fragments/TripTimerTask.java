package com.jalnoria.eber.driver.fragments;

import com.jalnoria.eber.driver.utils.AppLogger;

import java.util.TimerTask;

/**
 * Counts up from startValue once per timer run. The increment runs on the UI thread, inside
 * TimerTickRunnable.
 */
class TripTimerTask extends TimerTask {
    final ErrorReporter errorReporter;
    final int startValue;
    int elapsed;

    TripTimerTask(ErrorReporter reporter, int startValue) {
        this.errorReporter = reporter;
        this.startValue = startValue;
        this.elapsed = startValue;
    }

    @Override
    public void run() {
        AppLogger.log("TripTimeCounter", elapsed + "");
        // The view can only be touched on the UI thread, so the display and the increment are
        // posted there.
        errorReporter.activity.runOnUiThread(new TimerTickRunnable(this));
    }
}
