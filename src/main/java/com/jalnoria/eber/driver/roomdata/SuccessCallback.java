package com.jalnoria.eber.driver.roomdata;

/**
 * Callback interface for indicating completion of asynchronous operations.
 * <p>
 * This interface provides a simple callback method to notify when an
 * asynchronous operation has finished. It is used in operations that
 * don't return a result value, but need to signal completion.
 * </p>
 */
public interface SuccessCallback {
    /**
     * Called when the asynchronous operation has finished.
     * <p>
     * Implementers can use this method to perform additional actions
     * after completion.
     * </p>
     */
    void onSuccess();
}
