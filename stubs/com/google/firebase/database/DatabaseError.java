// Stand-in for Firebase Realtime Database's DatabaseError: the in-memory tree never cancels a listener,
// so this is only the type that onCancelled names, with its message.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
