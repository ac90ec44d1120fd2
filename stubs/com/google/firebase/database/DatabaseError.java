// Stand-in for Firebase Realtime Database's DatabaseError: the in-memory tree never cancels a listener,
// so this is only the type that onCancelled names.
package com.google.firebase.database;

public class DatabaseError {
}
