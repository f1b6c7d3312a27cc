package com.jalnoria.eber.driver.listeners;

/**
 * Callers receive the two events through separate methods with no arguments.
 */
public interface ItemStateListener {

    void onStart2();

    void onStop2();

}
