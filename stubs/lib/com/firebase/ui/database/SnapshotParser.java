// Stand-in for com.firebase.ui.database.SnapshotParser of FirebaseUI database
// (com.firebaseui:firebase-ui-database, which needs the Realtime Database no registry here serves):
// turns one child of the stand-in database into the model the adapter binds.
package com.firebase.ui.database;

import com.google.firebase.database.DataSnapshot;

public interface SnapshotParser<T> {

    T parseSnapshot(DataSnapshot snapshot);
}
