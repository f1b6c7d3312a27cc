package com.jalnoria.eber.driver.roomdata;

/**
 * Callback interface for receiving a long result asynchronously.
 * <p>
 * This interface provides a callback method for handling operations that
 * produce a single long value result. It is used in asynchronous
 * operations where the result is not immediately available and needs to be
 * delivered when the operation completes.
 * </p>
 */
public interface LongResultCallback {
    /**
     * Called when the asynchronous operation completes with a result.
     * <p>
     * This method delivers the long result value to the callback implementation
     * for further processing.
     * </p>
     *
     * @param value The long result value from the completed operation
     */
    void onResult(long value);
}
