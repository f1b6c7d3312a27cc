package com.jalnoria.eber.driver.listeners;

/**
 * Offset, scale and enabled state are each reported through their own callback.
 */
public interface SlideListener {

    void onReset();

    void onOffsetChanged(float offset);

    void onScaleChanged(float scale);

    void onEnabledChanged(boolean enabled);

}
