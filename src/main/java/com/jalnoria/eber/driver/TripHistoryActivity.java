package com.jalnoria.eber.driver;

import android.view.View;

// Placeholder until its screen is written (issues 9-10).
public class TripHistoryActivity extends BaseActivity {

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onStateChanged(boolean state) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onStop2() {
    }
}
