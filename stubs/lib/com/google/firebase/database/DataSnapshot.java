// Stand-in for com.google.firebase.database.DataSnapshot of Firebase Realtime Database (not
// served by any registry here): a stored value of the in-memory database and its key.
package com.google.firebase.database;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /**
     * Maps the stored value to valueType: plain values as they are, a class through its no-arg
     * constructor and its setters named like the stored children. Null if nothing is stored.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ValueMapper.fromStored(node, valueType);
    }
}
