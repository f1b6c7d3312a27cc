/*
 * Counts trip time: each Timer run logs the current count on the timer thread and posts a
 * TimerTickRunnable to the UI thread, which displays and increments elapsed.
 */
package com.jalnoria.eber.driver.fragments;

import com.jalnoria.eber.driver.utils.AppLogger;

import java.util.TimerTask;

class TripTimerTask extends TimerTask {
    final TripFragment tripFragment;
    final int startValue;
    int elapsed;

    TripTimerTask(TripFragment tripFragment, int startValue) {
        this.tripFragment = tripFragment;
        this.startValue = startValue;
        this.elapsed = startValue;
    }

    @Override
    public void run() {
        AppLogger.log("TripTimeCounter", elapsed + "");
        tripFragment.activity.runOnUiThread(new TimerTickRunnable(this));
    }
}
