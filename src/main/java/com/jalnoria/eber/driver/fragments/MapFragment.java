package com.jalnoria.eber.driver.fragments;

import android.view.View;

// Placeholder until the map screen is written (issue 11).
public class MapFragment extends BaseFragment {

    public void onNewIntentReceived() {
    }

    @Override
    public void onClick(View v) {
    }
}
