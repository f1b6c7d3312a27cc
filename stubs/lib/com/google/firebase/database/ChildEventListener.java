// Stand-in for com.google.firebase.database.ChildEventListener of Firebase Realtime Database (not
// served by any registry here): the callbacks the in-memory database gives on the main looper.
package com.google.firebase.database;

public interface ChildEventListener {

    /** previousChildName is the key of the child just before it in key order, or null if first. */
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);
}
