/*
 * Carries out the LocationDao operations on the Location table through the RoomDatabase passed to
 * the constructor. The insert SQL and both delete statements are set up once in the constructor
 * and reused. Each write acquires a statement, binds it, runs it inside a transaction and releases
 * it. Reads instead acquire a pooled RoomSQLiteQuery, run it through DBUtil.query and turn the
 * cursor rows into Location objects or a count. Each method calls assertNotSuspendingTransaction
 * before its SQL runs.
 */
package com.jalnoria.eber.driver.roomdata;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class LocationDao_Impl implements LocationDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<Location> insertionAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    private final SharedSQLiteStatement deleteByUniqueIdStatement;

    public LocationDao_Impl(RoomDatabase _database) {
        this.database = _database;
        this.insertionAdapter = new EntityInsertionAdapter<Location>(_database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so that SQLite assigns a fresh
                // AUTOINCREMENT id. A new Location() has id 0 and gets 1 in a table that has never
                // held rows. A non-zero id is stored as given, and if that id already exists, OR
                // ABORT fails the statement with a constraint error.
                return "INSERT OR ABORT INTO `Location` (`id`,`latitude`,`longitude`,`time`,`location_unique_id`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Location value) {
                statement.bindLong(1, value.getLocationId());
                // Null fields are bound with bindNull, so the column stores SQL NULL; parameter
                // positions 2 to 5 follow the column order in createQuery.
                if (value.getLatitude() == null)
                    statement.bindNull(2);
                 else 
                    statement.bindString(2, value.getLatitude());
                if (value.getLongitude() == null)
                    statement.bindNull(3);
                 else 
                    statement.bindString(3, value.getLongitude());
                if (value.getTime() == null)
                    statement.bindNull(4);
                 else 
                    statement.bindString(4, value.getTime());
                if (value.getUniqueId() == null)
                    statement.bindNull(5);
                 else 
                    statement.bindString(5, value.getUniqueId());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(_database) {
            @Override
            public String createQuery() {
                // SQLite table names are case-insensitive, so the lowercase location here and in
                // the queries below refers to the `Location` table.
                return "DELETE FROM location";
            }
        };
        this.deleteByUniqueIdStatement = new SharedSQLiteStatement(_database) {
            @Override
            public String createQuery() {
                // Rows whose location_unique_id is NULL never match, since comparing with =
                // against NULL is never true in SQL.
                return "DELETE FROM location WHERE location_unique_id=?";
            }
        };
    }

    @Override
    public long getCount() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM location", 0);
        database.assertNotSuspendingTransaction();
        // false asks for the cursor without copying it, and null gives no cancellation signal; the
        // cursor and the pooled query are both released in finally.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // COUNT(*) always yields one row, so an empty table returns 0 from that row; the 0
            // fallback applies only if the cursor has no row at all.
            return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        // Order kept by every write here: assertNotSuspendingTransaction(), acquire the statement,
        // beginTransaction(), execute, setTransactionSuccessful(), then endTransaction() and
        // release in finally. Release therefore happens even when execution throws.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void deleteByUniqueId(String uniqueId) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByUniqueIdStatement.acquire();
        // With a null uniqueId the statement binds NULL and therefore deletes no rows, including
        // rows whose unique id is NULL.
        if (uniqueId == null)
            _stmt.bindNull(1);
         else 
            _stmt.bindString(1, uniqueId);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByUniqueIdStatement.release(_stmt);
        }
    }

    @Override
    public void insert(Location location) {
        database.assertNotSuspendingTransaction();
        // insertionAdapter.insert acquires, binds, executes and releases its own statement. If OR
        // ABORT raises a constraint error, the error propagates, setTransactionSuccessful is
        // skipped and endTransaction rolls back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(location);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<Location> getAll() {
        final String _sql = "SELECT * FROM location";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Columns are looked up by name, so the column order that SELECT * returns does not
            // matter; a missing column throws instead of reading the wrong one.
            final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_unique_id");
            final List<Location> _result = new ArrayList<Location>(_cursor.getCount());
            // The cursor starts before the first row, so an empty table produces an empty list
            // rather than null. getString yields null for NULL columns, and the setters store that
            // null unchanged.
            while (_cursor.moveToNext()) {
                final Location _item;
                _item = new Location();
                _item.setLocationId(_cursor.getInt(_cursorIndexOfLocationId));
                _item.setLatitude(_cursor.getString(_cursorIndexOfLatitude));
                _item.setLongitude(_cursor.getString(_cursorIndexOfLongitude));
                _item.setTime(_cursor.getString(_cursorIndexOfTime));
                _item.setUniqueId(_cursor.getString(_cursorIndexOfUniqueId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
