package com.jalnoria.eber.driver.roomdata;

import org.json.JSONArray;

/**
 * Callback interface for receiving a JSONArray result asynchronously.
 * <p>
 * This interface provides a callback method for handling operations that
 * produce a JSON array result. It is used in asynchronous
 * operations where the result is not immediately available and needs to be
 * delivered when the operation completes.
 * </p>
 */
public interface JsonArrayCallback  {
    /**
     * Called when the asynchronous operation completes with a result.
     * <p>
     * This method delivers the JSONArray object to the callback implementation
     * for further processing.
     * </p>
     *
     * @param result The JSONArray result from the completed operation
     */
    void onResult(JSONArray result);
}
