package com.jalnoria.eber.driver.fragments;

import android.view.View;

import com.jalnoria.eber.driver.MainDrawerActivity;

import org.json.JSONObject;

// Placeholder until the trip screen is written (issue 11).
public class ErrorReporter extends BaseFragment {
    MainDrawerActivity activity;
    View timerView;
    String logTag = "trip_fragment";

    void showElapsedTime(int seconds) {
    }

    void sendLocationToServer(JSONObject payload) {
    }

    @Override
    public void onClick(View v) {
    }
}
