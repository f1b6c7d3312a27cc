/*
 * Implements the abstract database for Room by creating, dropping, validating and opening the
 * single Location table, and by handing out one shared LocationDao. createOpenHelper wraps a
 * version 1 RoomOpenHelper delegate in the configured SQLite open helper factory, so SQLite
 * lifecycle events drive the delegate. On a new file it runs createAllTables and onCreate,
 * onValidateSchema compares the expected Location columns with those in the file, and onOpen
 * stores the live database on each open and starts invalidation tracking. clearAllTables and the
 * DAO from locationDao both work on that opened database.
 */
package com.jalnoria.eber.driver.roomdata;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Volatile so that a DAO assigned inside the lock in locationDao() is visible to threads that
     * read this field in the unlocked fast path.
     */
    private volatile LocationDao locationDaoInstance;

    @Override
    protected InvalidationTracker createInvalidationTracker() {

        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> reverseDependencyMap = new HashMap<>(0);
        // No shadow tables or view dependencies are declared, so "Location" is the only table
        // whose changes the tracker reports; a new table would have to be listed here as well.
        return new InvalidationTracker(  this,
                shadowTablesMap, reverseDependencyMap, "Location");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {

        // The delegate is built for schema version 1. The first hash string passed after it is the
        // same value createAllTables writes into room_master_table, and Room compares the stored
        // value with it when the file is opened.
        RoomOpenHelper openHelper =
                new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {

                    /**
                     * Creates all tables and stores the identity hash
                     * @param db
                     */
                    @Override
                    public void createAllTables(SupportSQLiteDatabase db) {
                        // These column names and types must agree with the expected columns
                        // checked in onValidateSchema() below, or that check returns false with an
                        // Expected/Found message.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `Location` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` TEXT, `longitude` TEXT, `time` TEXT, `location_unique_id` TEXT)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // INSERT OR REPLACE with the fixed primary key 42 overwrites the single
                        // row on every run instead of adding another.
                        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '63ac9464d986e738086aad0b3131d22f')");
                    }

                    /**
                     * Method to drop all db tables
                     * @param db
                     */
                    @Override
                    public void dropAllTables(SupportSQLiteDatabase db) {
                        db.execSQL("DROP TABLE IF EXISTS `Location`");
                        // mCallbacks is null when no callbacks were registered, hence the guard;
                        // each callback learns of the destructive migration only after the table
                        // has already been dropped.
                        if (AppDatabase_Impl.this.mCallbacks != null) {
                            int _size = AppDatabase_Impl.this.mCallbacks.size();
                            for (int _i = 0; _i < _size; _i++) {
                                AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                            }
                        }
                    }

                    @Override
                    protected void onCreate(SupportSQLiteDatabase db) {
                        if (AppDatabase_Impl.this.mCallbacks != null) {
                            int _size = AppDatabase_Impl.this.mCallbacks.size();
                            for (int _i = 0; _i < _size; _i++) {
                                AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                            }
                        }
                    }

                    /**
                     * Called after the database has been opened
                     * @param db
                     */
                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        // The database is stored before the tracker is initialised on it, and user
                        // callbacks run last, so they receive a database whose change tracking is
                        // already active.
                        AppDatabase_Impl.this.mDatabase = db;
                        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                        if (AppDatabase_Impl.this.mCallbacks != null) {
                            int _size = AppDatabase_Impl.this.mCallbacks.size();
                            for (int _i = 0; _i < _size; _i++) {
                                AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                            }
                        }
                    }

                    @Override
                    public void onPostMigrate(SupportSQLiteDatabase db) {
                    }


                    @Override
                    public void onPreMigrate(SupportSQLiteDatabase db) {
                        DBUtil.dropFtsSyncTriggers(db);
                    }

                    @Override
                    protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                        HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(5);
                        // The arguments are name, declared type, not-null flag and primary-key
                        // position. id is INTEGER, NOT NULL and the first key column, while every
                        // other column is nullable TEXT with position 0, which places it outside
                        // the key.
                        _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1,null, 1));
                        _columns.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0,null, 1));
                        _columns.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0,null, 1));
                        _columns.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, 1));
                        _columns.put("location_unique_id", new TableInfo.Column("location_unique_id", "TEXT", false, 0,null, 1));
                        HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
                        HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>(0);
                        TableInfo _infoLocation = new TableInfo("Location", _columns, _foreignKeys, _indices);
                        TableInfo _existingLocation = TableInfo.read(db, "Location");
                        // TableInfo equality compares columns, foreign keys and indices. For
                        // example, if the file's time column were INTEGER, the check fails and the
                        // message prints both schemas so the mismatch can be found.
                        if (!_infoLocation.equals(_existingLocation)) {
                            return new RoomOpenHelper.ValidationResult(false, "Location(com.jalnoria.eber.driver.roomdata.Location).\n"
                                    + " Expected:\n" + _infoLocation + "\n"
                                    + " Found:\n" + _existingLocation);
                        }
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }, "63ac9464d986e738086aad0b3131d22f", "af390f374a31bee02a4a3b4f3ddfcb06");
        SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        configBuilder.name(configuration.name);
        // Registering the RoomOpenHelper as the SQLite callback is what routes create, upgrade and
        // open events to the delegate above.
        configBuilder.callback(openHelper);
        SupportSQLiteOpenHelper.Configuration helperConfig = configBuilder.build();
        return configuration.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the database was built to allow main-thread
        // queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Only rows are removed, and the table and room_master_table remain. Because id is
            // AUTOINCREMENT, SQLite keeps the last issued id, so after ids 1 to 10 are deleted the
            // next insert still gets 11.
            _db.execSQL("DELETE FROM `Location`");
            super.setTransactionSuccessful();
        } finally {
            // If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the transaction back.
            super.endTransaction();
        }
    }

    @Override
    public LocationDao locationDao() {
        if (locationDaoInstance != null) {
            return locationDaoInstance;
        } else {
            // The second null test inside the lock stops two threads that both saw null from
            // creating two DAOs, so each database hands out a single instance.
            synchronized (this) {
                if (locationDaoInstance == null) {
                    locationDaoInstance = new LocationDao_Impl(this);
                }
                return locationDaoInstance;
            }
        }
    }

}
