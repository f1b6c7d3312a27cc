package com.jalnoria.eber.driver.roomdata;

import android.database.Cursor;

import androidx.room.b;
import androidx.room.c_2;
import androidx.room.j_2;

import d.s.a.f_2;

import java.util.ArrayList;
import java.util.List;

public final class LocationDao_Impl implements LocationDao {
    private final j_2 database;

    private final c_2<Location2> insertionAdapter;

    private final androidx.room.p deleteAllStatement;

    private final androidx.room.p deleteByUniqueIdStatement;

    public LocationDao_Impl(j_2 _database) {
        this.database = _database;
        this.insertionAdapter = new c_2<Location2>(_database) {
            @Override
            public String d() {
                // nullif(?, 0) turns an id of 0 into NULL, so the AUTOINCREMENT column assigns the
                // next key. A nonzero id that already exists makes the INSERT OR ABORT fail.
                return "INSERT OR ABORT INTO `Location` (`id`,`latitude`,`longitude`,`time`,`location_unique_id`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void g(f_2 statement, Location2 value) {
                // Indices 1 to 5 follow the column order in the INSERT text above. Each nullable
                // field has its own branch for null.
                statement.Y(1, value.getLocationId());
                if (value.getLatitude() == null)
                    statement.D(2);
                 else 
                    statement.t(2, value.getLatitude());
                if (value.getLongitude() == null)
                    statement.D(3);
                 else 
                    statement.t(3, value.getLongitude());
                if (value.getTime() == null)
                    statement.D(4);
                 else 
                    statement.t(4, value.getTime());
                if (value.getUniqueId() == null)
                    statement.D(5);
                 else 
                    statement.t(5, value.getUniqueId());
            }
        };
        new b<Location2>(_database) {
            @Override
            public String d() {
                return "DELETE FROM `Location` WHERE `id` = ?";
            }
        };
        new b<Location2>(_database) {
            @Override
            public String d() {
                return "UPDATE OR ABORT `Location` SET `id` = ?,`latitude` = ?,`longitude` = ?,`time` = ?,`location_unique_id` = ? WHERE `id` = ?";
            }
        };
        this.deleteAllStatement = new androidx.room.p(_database) {
            @Override
            public String d() {
                // The lowercase table name still reaches `Location` because SQLite table names are
                // case-insensitive.
                return "DELETE FROM location";
            }
        };
        this.deleteByUniqueIdStatement = new androidx.room.p(_database) {
            @Override
            public String d() {
                // Rows are matched by equality, so a null argument is bound as NULL and removes no
                // rows, because NULL = NULL is not true in SQL.
                return "DELETE FROM location WHERE location_unique_id=?";
            }
        };
    }

    @Override
    public long getCount() {
        return DaoDefaults.getCount(LocationDao_Impl.this);
    }

    @Override
    public void deleteAll() {
        // Order kept by every write here: b(), take the statement, c(), execute, r(), then g() and
        // release in finally. Release therefore happens even when execution throws.
        database.b();
        final f_2 _stmt = deleteAllStatement.a();
        database.c();
        try {
            _stmt.x();
            database.r();
        } finally {
            database.g();
            deleteAllStatement.f(_stmt);
        }
    }

    @Override
    public void deleteByUniqueId(String time) {
        database.b();
        final f_2 _stmt = deleteByUniqueIdStatement.a();
        if (time == null)
            _stmt.D(1);
         else 
            _stmt.t(1, time);
        database.c();
        try {
            _stmt.x();
            database.r();
        } finally {
            database.g();
            deleteByUniqueIdStatement.f(_stmt);
        }
    }

    @Override
    public void insert(Location2 location) {
        database.b();
        database.c();
        try {
            insertionAdapter.h(location);
            database.r();
        } finally {
            database.g();
        }
    }

    @Override
    public List<Location2> getAll() {
        final String _sql = "SELECT * FROM location";
        // The query has no bind arguments, hence 0.
        final androidx.room.m _statement = androidx.room.m.c(_sql, 0);
        database.b();
        final Cursor _cursor = androidx.room.s.c_2.b(database, _statement, false, null);
        try {
            // Column indices are looked up by name once, before the loop, so the column order of
            // SELECT * does not matter.
            final int _cursorIndexOfLocationId = androidx.room.s.b.b(_cursor, "id");
            final int _cursorIndexOfLatitude = androidx.room.s.b.b(_cursor, "latitude");
            final int _cursorIndexOfLongitude = androidx.room.s.b.b(_cursor, "longitude");
            final int _cursorIndexOfTime = androidx.room.s.b.b(_cursor, "time");
            final int _cursorIndexOfUniqueId = androidx.room.s.b.b(_cursor, "location_unique_id");
            // The list is sized from the row count. An empty table gives an empty list, never
            // null.
            final List<Location2> _result = new ArrayList<Location2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Location2 _item;
                _item = new Location2();
                _item.setLocationId(_cursor.getInt(_cursorIndexOfLocationId));
                _item.setLatitude(_cursor.getString(_cursorIndexOfLatitude));
                _item.setLongitude(_cursor.getString(_cursorIndexOfLongitude));
                _item.setTime(_cursor.getString(_cursorIndexOfTime));
                _item.setUniqueId(_cursor.getString(_cursorIndexOfUniqueId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed in finally, so an exception while reading rows still releases
            // it.
            _cursor.close();
            _statement.w();
        }
    }
}
