// Stand-in for Firebase Auth's FirebaseUser: a uid and the profile photo set through updateProfile.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;
    private Uri photoUrl;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    // The real method returns a Task; the caller ignores it, so this one returns nothing.
    public void updateProfile(UserProfileChangeRequest request) {
        // Only the photo is applied; other request fields are ignored.
        if (request.getPhotoUri() != null) photoUrl = request.getPhotoUri();
    }
}
