package com.jalnoria.eber.driver.listeners;

/**
 * Callers receive the admin's approval and decline through separate methods with no arguments.
 */
public interface ApprovalListener {

    void onProviderApproved();

    void onProviderDeclined();

}
