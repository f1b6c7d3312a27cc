package com.jalnoria.eber.driver.listeners;

/**
 * State and visibility changes are reported separately, each as a boolean.
 */
public interface ToggleListener {

    void onStateChanged(boolean state);

    void onVisibilityChanged(boolean visible);

}
