package com.jalnoria.eber.driver.listeners;

/**
 * GPS and internet changes are reported separately, each as a boolean.
 */
public interface ConnectivityListener {

    void onGpsStateChanged(boolean isGpsOn);

    void onInternetStateChanged(boolean isConnected);

}
