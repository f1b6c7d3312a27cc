// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry
// here serves. Only the members the app calls. The app never signs anyone in through it, so
// nobody is signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Nobody can be signed in here (the stand-in has no sign-in), so there is no one to sign out.
     */
    public void signOut() {
    }
}
