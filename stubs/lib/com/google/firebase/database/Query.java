// Stand-in for com.google.firebase.database.Query of Firebase Realtime Database (not served by any
// registry here): a location in the in-memory FirebaseDatabase that child listeners can watch.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * The listener is first told of every child present (onChildAdded), then of each later change,
     * always on the main looper.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(path, listener);
    }
}
