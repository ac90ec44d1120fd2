// Stand-in for Firebase Auth (sign-in is not rebuilt): the signed-in user's uid is system property
// firebase.auth.uid; unset means nobody is signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser user;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    // The same FirebaseUser while the uid stays the same.
    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("firebase.auth.uid");
        if (uid == null) user = null;
        else if (user == null || !user.getUid().equals(uid)) user = new FirebaseUser(uid);
        return user;
    }

    public void signOut() {
        // Clears the JVM-wide property, so getCurrentUser returns null until it is set again.
        System.clearProperty("firebase.auth.uid");
        user = null;
    }
}
