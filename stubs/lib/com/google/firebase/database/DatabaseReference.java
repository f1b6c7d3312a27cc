// Stand-in for com.google.firebase.database.DatabaseReference of Firebase Realtime Database (not
// served by any registry here): a path in the in-memory FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {

    private static final String KEY_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long pushCount;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /** pathString may hold several keys separated by '/'. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, Collections.unmodifiableList(childPath));
    }

    /** A child under a new key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    /** The last key of the path, null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores value here (null removes it); the returned task is already complete. */
    public Task<Void> setValue(Object value) {
        database.write(path, ValueMapper.toStored(value));
        return Tasks.forResult(null);
    }

    /** 8 characters of the time in milliseconds, then 12 of a running count, in KEY_CHARS order. */
    private static synchronized String nextPushKey() {
        char[] key = new char[20];
        long time = System.currentTimeMillis();
        for (int i = 7; i >= 0; i--) {
            key[i] = KEY_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        long count = pushCount++;
        for (int i = 19; i >= 8; i--) {
            key[i] = KEY_CHARS.charAt((int) (count % 64));
            count /= 64;
        }
        return new String(key);
    }
}
