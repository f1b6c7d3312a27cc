package com.jalnoria.eber.driver.roomdata;

/**
 * Provides static default implementations for LocationDao operations.
 */
public final class DaoDefaults {
    /**
     * Gets the count of Location records in storage.
     * <p>
     * This default implementation always returns 0.
     * </p>
     *
     * @param locationDao The LocationDao instance to query
     * @return The count of Location records
     */
    public static long getCount(LocationDao locationDao) {
        // The argument is ignored and the table is never queried, whatever rows it holds.
        return 0;
    }
}
