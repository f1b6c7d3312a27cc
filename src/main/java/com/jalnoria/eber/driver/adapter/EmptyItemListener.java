package com.jalnoria.eber.driver.adapter;

import com.jalnoria.eber.driver.listeners.SlideListener;

/**
 * SlideListener implementation that adds no members of its own.
 */
public class EmptyItemListener implements SlideListener {

    @Override
    public void onReset() {
    }

    @Override
    public void onOffsetChanged(float offset) {
    }

    @Override
    public void onScaleChanged(float scale) {
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
    }
}
