/*
 * One UI-thread timer tick: it may show the count, then always increments it.
 */
package com.jalnoria.eber.driver.fragments;

class TimerTickRunnable implements Runnable {
    final TripTimerTask timerTask;

    TimerTickRunnable(TripTimerTask task) {
        this.timerTask = task;
    }

    @Override
    public void run() {
        // E.g. tag 5.0 and elapsed 6 shows 6; a null tag shows nothing.
        if (this.timerTask.tripFragment.timerView.getTag() != null
                && ((Double) this.timerTask.tripFragment.timerView.getTag()) < this.timerTask.elapsed) {
            this.timerTask.tripFragment.showElapsedTime(this.timerTask.elapsed);
        }
        this.timerTask.elapsed++;
    }
}
