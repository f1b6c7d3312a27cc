package com.jalnoria.eber.driver.roomdata;

import java.util.List;

/**
 * Data Access Object (DAO) interface for managing {@link Location} entities in the database.
 * <p>
 * This interface provides methods to perform common database operations related to
 * Location objects such as querying, inserting, deleting, and counting records.
 * </p>
 */
public interface LocationDao {
    /**
     * Gets the count of Location records.
     *
     * @return The count of Location records
     */
    long getCount();
    /**
     * Deletes all Location records from the database.
     * <p>
     * This operation cannot be undone and should be used with caution.
     * </p>
     */
    void deleteAll();
    /**
     * Deletes the Location records with the given unique ID.
     *
     * @param uniqueId The unique identifier of the Location to delete
     */
    void deleteByUniqueId(String uniqueId);
    /**
     * Inserts a new Location record into the database.
     * <p>
     * If a Location with the same ID already exists, the insert is aborted.
     * </p>
     *
     * @param location The Location object to be inserted
     */
    void insert(Location location);
    /**
     * Retrieves all Location records from the database.
     *
     * @return List of all Location objects stored in the database
     */
    List<Location> getAll();
}
