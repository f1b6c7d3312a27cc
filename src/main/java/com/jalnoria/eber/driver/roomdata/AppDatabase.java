package com.jalnoria.eber.driver.roomdata;

import androidx.room.RoomDatabase;

/**
 * Room database of the application.
 * <p>
 * This abstract class extends the Room database base class and gives access to the DAO
 * used for the Location table. The concrete implementation is {@link AppDatabase_Impl}.
 * </p>
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * Provides access to the Location Data Access Object (DAO).
     * <p>
     * The returned LocationDao inserts, reads and deletes rows of the Location table.
     * </p>
     *
     * @return A LocationDao instance for managing Location entities
     */
    public abstract LocationDao locationDao();
}
