// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree, to read,
// write and listen at.
package com.google.firebase.database;

import java.util.Locale;

public class DatabaseReference extends Query {

    private static long lastPushId;

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null, null);
    }

    // path may hold '/' to go down several levels.
    public DatabaseReference child(String path) {
        StringBuilder joined = new StringBuilder(this.path);
        for (String key : FirebaseDatabase.split(path)) {
            if (joined.length() > 0) joined.append('/');
            joined.append(key);
        }
        return new DatabaseReference(db, joined.toString());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    // Null removes; maps, lists, strings, numbers, booleans and model objects are stored (see Values).
    public void setValue(Object value) {
        // The write applies at once and nothing is returned here, while Firebase's setValue
        // returns a Task<Void> that completes when the server accepts the write.
        db.write(path, value);
    }

    public void removeValue() {
        db.write(path, null);
    }

    // A child with a fresh key: "-" + zero-padded millis and a counter, so keys sort in creation order.
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    private static synchronized String nextPushKey() {
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        return String.format(Locale.US, "-%016d", lastPushId);
    }
}
