package com.jalnoria.eber.driver.roomdata;

import androidx.room.g_2;
import androidx.room.j_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {

    /**
     * volatile makes an instance built under the lock in locationDao() fully visible to the
     * unlocked first read on other threads.
     */
    private volatile LocationDao locationDaoInstance;

    @Override
    protected g_2 e() {

        // Both maps stay empty; "Location" is the only table name given.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> reverseDependencyMap = new HashMap<>(0);
        return new g_2(  this,
                shadowTablesMap, reverseDependencyMap, "Location");
    }

    @Override
    protected d.s.a.c_2 f(androidx.room.a configuration) {

        androidx.room.l openHelper =
                new androidx.room.l(configuration, new androidx.room.l.a(1) {

                    /**
                     * Creates all tables and stores the identity hash
                     * @param db
                     */
                    @Override
                    public void a(d.s.a.b db) {
                        // These column names and types must agree with the expected columns
                        // checked in g() below, or that check returns false with an Expected/Found
                        // message.
                        db.s("CREATE TABLE IF NOT EXISTS `Location` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` TEXT, `longitude` TEXT, `time` TEXT, `location_unique_id` TEXT)");
                        db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // This is the same string as the first hash passed to the helper below;
                        // change both together.
                        db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '63ac9464d986e738086aad0b3131d22f')");
                    }

                    /**
                     * Method to drop all db tables
                     * @param db
                     */
                    @Override
                    public void b(d.s.a.b db) {
                        db.s("DROP TABLE IF EXISTS `Location`");
                        if (AppDatabase_Impl.this.g != null) {
                            int _size = AppDatabase_Impl.this.g.size();
                            for (int _i = 0; _i < _size; _i++) {
                                ((j_2.b) AppDatabase_Impl.this.g.get(_i)).b(db);
                            }
                        }
                    }

                    @Override
                    protected void c(d.s.a.b db) {
                        if (AppDatabase_Impl.this.g != null) {
                            int _size = AppDatabase_Impl.this.g.size();
                            for (int _i = 0; _i < _size; _i++) {
                                ((j_2.b) AppDatabase_Impl.this.g.get(_i)).a(db);
                            }
                        }
                    }

                    /**
                     * Called after the database has been opened
                     * @param db
                     */
                    @Override
                    public void d(d.s.a.b db) {
                        AppDatabase_Impl.this.a_4 = db;
                        AppDatabase_Impl.this.m(db);
                        if (AppDatabase_Impl.this.g != null) {
                            int _size = AppDatabase_Impl.this.g.size();
                            for (int _i = 0; _i < _size; _i++) {
                                ((j_2.b) AppDatabase_Impl.this.g.get(_i)).c(db);
                            }
                        }
                    }

                    @Override
                    public void e(d.s.a.b db) {
                    }


                    @Override
                    public void f(d.s.a.b db) {
                        androidx.room.s.c_2.a(db);
                    }

                    @Override
                    protected androidx.room.l.b g(d.s.a.b db) {
                        // Five entries, one per column of the CREATE TABLE above. A renamed or
                        // retyped column must be changed in both places.
                        HashMap<String, androidx.room.s.f_2.a> _columns = new HashMap<String, androidx.room.s.f_2.a>(5);
                        _columns.put("id", new androidx.room.s.f_2.a("id", "INTEGER", true, 1,null, 1));
                        _columns.put("latitude", new androidx.room.s.f_2.a("latitude", "TEXT", false, 0,null, 1));
                        _columns.put("longitude", new androidx.room.s.f_2.a("longitude", "TEXT", false, 0,null, 1));
                        _columns.put("time", new androidx.room.s.f_2.a("time", "TEXT", false, 0, null, 1));
                        _columns.put("location_unique_id", new androidx.room.s.f_2.a("location_unique_id", "TEXT", false, 0,null, 1));
                        // No foreign keys or indices are expected. Adding either to the table
                        // without adding it here makes the equals check fail.
                        HashSet<androidx.room.s.f_2.b> _foreignKeys = new HashSet<androidx.room.s.f_2.b>(0);
                        HashSet<androidx.room.s.f_2.d_2> _indices = new HashSet<androidx.room.s.f_2.d_2>(0);
                        androidx.room.s.f_2 _infoLocation = new androidx.room.s.f_2("Location", _columns, _foreignKeys, _indices);
                        androidx.room.s.f_2 _existingLocation = androidx.room.s.f_2.a(db, "Location");
                        // On a mismatch the message shows both the expected and the found schema.
                        // A match returns true with no message.
                        if (!_infoLocation.equals(_existingLocation)) {
                            return new androidx.room.l.b(false, "Location(com.jalnoria.eber.driver.roomdata.Location).\n"
                                    + " Expected:\n" + _infoLocation + "\n"
                                    + " Found:\n" + _existingLocation);
                        }
                        return new androidx.room.l.b(true, null);
                    }
                }, "63ac9464d986e738086aad0b3131d22f", "af390f374a31bee02a4a3b4f3ddfcb06");
        d.s.a.c_2.b.a c = d.s.a.c_2.b.a(configuration.b);
        c.c(configuration.c);
        c.b(openHelper);
        d.s.a.c_2.b helperConfig = c.a();
        return configuration.a.a(helperConfig);
    }

    @Override
    public LocationDao locationDao() {
        // Double-checked: the first read skips locking once the DAO exists. The second check
        // inside the lock stops two threads from each building one.
        if (locationDaoInstance != null) {
            return locationDaoInstance;
        } else {
            synchronized (this) {
                if (locationDaoInstance == null) {
                    locationDaoInstance = new LocationDao_Impl(this);
                }
                return locationDaoInstance;
            }
        }
    }

}
