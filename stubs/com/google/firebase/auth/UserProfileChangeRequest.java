// Stand-in for Firebase Auth's UserProfileChangeRequest: only the photo URI.
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {

    private final Uri photoUri;

    private UserProfileChangeRequest(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * Package-private in this stub, while the real UserProfileChangeRequest makes getPhotoUri
     * public.
     */
    Uri getPhotoUri() {
        return photoUri;
    }

    public static class Builder {

        private Uri photoUri;

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(photoUri);
        }
    }
}
